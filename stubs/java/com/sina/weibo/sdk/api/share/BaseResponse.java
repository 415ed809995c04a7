/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the Weibo SDK 3.x (weibosdkcore, which no registry serves): the Weibo app's answer.
 * errCode 0 = done, 1 = cancelled, 2 = failed.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
