/*
 * Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler of the Weibo SDK 3.x (weibosdkcore, which no registry serves): receives the Weibo app's answer
 * through IWeiboShareAPI.handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
