/*
 * Loads an image into an ImageView with Picasso, fitted and center-cropped. The same loading
 * drawable serves as placeholder and error image. Strings that don't contain either image-host
 * prefix are treated as relative paths and have the main host prepended. The second overload also
 * sets a Picasso request priority.
 */
package com.beldabex.zukelai.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;

public class PicassoUtil {
    public static void setImage(String imageloadUrl, ImageView imageview) {
        // An empty or null URL skips Picasso entirely and shows the loading drawable at once.
        if (TextUtils.isEmpty(imageloadUrl)) {
            Drawable loadingpic = UIUtils.getDrawable(R.drawable.loadingpicture);
            imageview.setImageDrawable(loadingpic);
        } else {
            // The test uses contains rather than startsWith, so a full URL is loaded as is. A path
            // like "/a.jpg" is loaded as the main host followed by "/a.jpg".
            if (imageloadUrl.contains("http://img.m.picstore.example") || imageloadUrl.contains("http://img.picstore.example")) {
                Picasso.with(UIUtils.getContext()).load(imageloadUrl).fit().centerCrop().placeholder(R.drawable.loadingpicture).error(R.drawable.loadingpicture).into(imageview);
            } else {
                Picasso.with(UIUtils.getContext()).load("http://img.picstore.example" + imageloadUrl).fit().centerCrop().placeholder(R.drawable.loadingpicture).error(R.drawable.loadingpicture).into(imageview);
            }
        }
    }

    public static void setImage(String imageLoadUrl, ImageView imageview, Picasso.Priority level) {
        // This overload has no empty check, so imageLoadUrl must be non-null. An empty string is
        // prefixed and loaded like any relative path.
        if (imageLoadUrl.contains("http://img.m.picstore.example")  || imageLoadUrl.contains("http://img.picstore.example")) {
            Picasso.with(UIUtils.getContext()).load(imageLoadUrl).fit().centerCrop().placeholder(R.drawable.loadingpicture).priority(level).error(R.drawable.loadingpicture).into(imageview);
        } else {
            Picasso.with(UIUtils.getContext()).load("http://img.picstore.example" + imageLoadUrl).fit().centerCrop().placeholder(R.drawable.loadingpicture).priority(level).error(R.drawable.loadingpicture).into(imageview);
        }
    }
}
