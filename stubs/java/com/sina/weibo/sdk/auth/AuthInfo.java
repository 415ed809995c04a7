/*
 * Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the Weibo SDK 3.x (weibosdkcore, which no registry serves): the app key, redirect URL and scope of the app.
 * The stand-in's share API never reads them, so it keeps none.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    /**
     * This stub drops its arguments, while the Weibo SDK keeps them and returns them through
     * getters.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
