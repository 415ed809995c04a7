/*
 * Stand-in for com.sina.weibo.sdk.api.WebpageObject of the Weibo SDK 3.x (weibosdkcore, which no registry serves): a web page attached to a Weibo post.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumbImage;

    /**
     * This stub keeps the Bitmap, while the Weibo SDK compresses it into thumbData bytes.
     */
    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
