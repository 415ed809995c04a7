/*
 * Stand-in for com.sina.weibo.sdk.api.ImageObject of the Weibo SDK 3.x (weibosdkcore, which no registry serves): the picture of a Weibo post.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    /**
     * This stub keeps the Bitmap, while the Weibo SDK compresses it into imageData bytes.
     */
    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
