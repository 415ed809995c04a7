/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject of the WeChat SDK (libammsdk.jar, which no registry
 * serves): a web page as the content of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
