/*
 * Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage of the Weibo SDK 3.x (weibosdkcore, which no registry serves): text, picture and web page of one post.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
