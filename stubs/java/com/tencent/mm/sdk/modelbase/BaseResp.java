/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat SDK (libammsdk.jar, which no registry serves):
 * the answer the WeChat app sends back. errCode 0 = done, -2 = cancelled by the user; getType() 5 = pay.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
