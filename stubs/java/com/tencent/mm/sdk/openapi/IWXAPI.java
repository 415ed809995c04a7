/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (libammsdk.jar, which no registry serves):
 * the app's handle on the WeChat app. WXAPIFactory makes the one implementation.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
