/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage of the WeChat SDK (libammsdk.jar, which no registry
 * serves): the message a share request carries. Only what the project's code uses.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public Bitmap thumbImage;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * This stub keeps the Bitmap, while the WeChat SDK compresses it into thumbData bytes.
     */
    public void setThumbImage(Bitmap thumb) {
        this.thumbImage = thumb;
    }

    /** 消息的内容（网页等） */
    public interface IMediaObject {
    }
}
