/*
 * Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the Weibo SDK 3.x (weibosdkcore, which no registry serves): the app key, redirect URL and scope of the app.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }
}
