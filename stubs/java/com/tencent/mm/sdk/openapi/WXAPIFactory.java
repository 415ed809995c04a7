/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (libammsdk.jar, which no registry serves),
 * together with the WeChat app behind it, which is not on this host. It plays an installed WeChat app:
 * - getWXAppSupportAPI() gives a version that supports Moments and Pay;
 * - a share request (SendMessageToWX.Req) is taken; the WeChat app answers shares to <package>.wxapi.WXEntryActivity,
 *   which this project does not have, so nothing comes back;
 * - a pay request (PayReq) is billing: the answer goes, as from the WeChat app, to <package>.wxapi.WXPayEntryActivity,
 *   where handleIntent hands it to onResp (type 5). It is unpaid (errCode -2, cancelled) unless a test has called
 *   setNextPayErrCode(0) just before; that call holds for one request only.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** 支付的回应类型 */
    private static final int TYPE_PAY = 5;
    /** 用户取消 */
    private static final int ERR_USER_CANCEL = -2;
    /** 支持朋友圈和微信支付的版本 */
    private static final int SUPPORT_API = 0x22000001;

    private static final String EXTRA_RESP_TYPE = "wx_resp_type";
    private static final String EXTRA_RESP_ERRCODE = "wx_resp_errcode";

    private static int sNextPayErrCode = ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    /** 仅供测试：下一次支付请求的回应（0 = 已支付）；之后又回到取消 */
    public static synchronized void setNextPayErrCode(int errCode) {
        sNextPayErrCode = errCode;
    }

    private static synchronized int takeNextPayErrCode() {
        int errCode = sNextPayErrCode;
        sNextPayErrCode = ERR_USER_CANCEL;
        return errCode;
    }

    private static class WXApi implements IWXAPI {
        private final Context mContext;

        WXApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof PayReq) {
                // 微信把支付结果交给 <包名>.wxapi.WXPayEntryActivity
                String pkg = mContext.getPackageName();
                Intent intent = new Intent();
                intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_RESP_TYPE, TYPE_PAY);
                intent.putExtra(EXTRA_RESP_ERRCODE, takeNextPayErrCode());
                mContext.startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
