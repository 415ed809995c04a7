/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the Weibo SDK 3.x (weibosdkcore, which no registry serves), together with the Weibo app behind it,
 * which is not on this host. It plays an installed Weibo app. sendRequest hands the post to the "app"; the Weibo app
 * answers by starting the calling activity again (onNewIntent), where handleWeiboResponse gives the answer to
 * IWeiboHandler.Response.onResponse. The answer is the one the Weibo app gives when the post is not sent:
 * errCode 1, cancelled (a post cannot really be shown here). The auth listener is for sharing without the Weibo
 * app, so it is not called.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    /** 微博客户端支持的 API 版本 */
    private static final int SUPPORT_API = 10351;
    /** 取消 */
    private static final int ERR_CANCEL = 1;

    private static final String EXTRA_RESP_ERRCODE = "weibo_resp_errcode";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI();
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                   WeiboAuthListener listener) {
            // 微博客户端把结果送回发起分享的 Activity
            Intent intent = new Intent(activity, activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_RESP_ERRCODE, ERR_CANCEL);
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse() {
            };
            response.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, ERR_CANCEL);
            handler.onResponse(response);
            return true;
        }
    }
}
