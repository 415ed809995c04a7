/*
 * Stand-in for com.sina.weibo.sdk.exception.WeiboException of the Weibo SDK 3.x (weibosdkcore, which no registry serves).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
