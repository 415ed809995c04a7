/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseRequest of the Weibo SDK 3.x (weibosdkcore, which no registry serves): the base of a request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
