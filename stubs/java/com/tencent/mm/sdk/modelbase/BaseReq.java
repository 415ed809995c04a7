/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat SDK (libammsdk.jar, which no registry serves):
 * the base of every request the app sends to the WeChat app. Only what the project's code uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
