/*
 * Shows short toasts on the main thread in three styles: a plain text toast, and two centered
 * toasts with an image and text that come from inflated layouts. Each style keeps one static
 * Toast, created the first time it is needed and reused afterwards, so a new message updates the
 * same toast. Every overload that takes resource ids turns them into a string or drawable, then
 * passes them to the String form. That form posts its work through UIUtils.runInMainThread.
 * Messages that StringUtils.isEmpty rejects are not shown.
 */
package com.beldabex.zukelai.utils;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.zukelai.R;

public class ToastUtil {
    /**
     * Created by the first non-empty call and reused from then on. It is only read or written
     * inside runnables posted to the main thread.
     */
    private static Toast mNormalToast;
    private static Toast mShareToast; // 分享专用toast
    private static Toast mSubmitToast;
    /**
     * The resource id is turned into a string on the calling thread, before the runnable is
     * posted.
     */
    public static void toast(final int strRes) {
        toast(UIUtils.getString(strRes));
    }

    public static void toast(final String message) {
        UIUtils.runInMainThread(new Runnable() {

            @Override
            public void run() {
                if (!StringUtils.isEmpty(message)) {
                    if (mNormalToast == null) {
                        // Created with empty text. The setText call below fills in the current
                        // message on every call, including the first.
                        mNormalToast = Toast.makeText(UIUtils.getContext(), "", Toast.LENGTH_SHORT);
                    }
                    mNormalToast.setText(message);
                    mNormalToast.show();
                }
            }
        });
    }

    //显示产品分享结果的toast
    public static void productShareToast(final int strRes, final int picRes) {
        productShareToast(UIUtils.getString(strRes), UIUtils.getDrawable(picRes));
    }
    public static void productShareToast(final String strRes, final int picRes){
        productShareToast(strRes, UIUtils.getDrawable(picRes));
    }
    public static void productShareToast(final int strRes, final Drawable picRes) {
        productShareToast(UIUtils.getString(strRes), picRes);
    }

    public static void productShareToast(final String message, final Drawable picRes) {
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(message)) {
                    View view;
                    // The first call creates the toast, inflates its layout, sets it as the
                    // toast's view and centers the toast. Later calls get that same view back from
                    // getView, so only the image and text inside it change.
                    if (mShareToast == null) {
                        mShareToast = Toast.makeText(UIUtils.getContext(), "", Toast.LENGTH_SHORT);
                        // The layout is inflated with a null parent because it becomes the toast's
                        // own view, not a child of another view.
                        view = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.product_share_toast_layout, null);
                        mShareToast.setView(view);
                        mShareToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        view = mShareToast.getView();
                    }
                    // Both lookups assume the inflated layout defines these ids with these view
                    // types.
                    ImageView imageView = (ImageView)view.findViewById(R.id.product_share_toast_image);
                    TextView textView = (TextView)view.findViewById(R.id.product_share_toast_text);
                    imageView.setImageDrawable(picRes);
                    textView.setText(message);
                    mShareToast.show();
                }
            }
        });
    }


    //显示提交toast
    public static void submitToast(final int strRes, final int picRes) {
        submitToast(UIUtils.getString(strRes), UIUtils.getDrawable(picRes));
    }
    public static void submitToast(final String strRes, final int picRes){
        submitToast(strRes, UIUtils.getDrawable(picRes));
    }
    public static void submitToast(final int strRes, final Drawable picRes) {
        submitToast(UIUtils.getString(strRes), picRes);
    }

    /**
     * Follows the same steps as the share toast, but uses submit_toast_layout and its own Toast.
     * That way a share toast and a submit toast never overwrite each other's content.
     */
    public static void submitToast(final String message, final Drawable picRes) {
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(message)) {
                    View view;
                    if (mSubmitToast == null) {
                        mSubmitToast = Toast.makeText(UIUtils.getContext(), "", Toast.LENGTH_SHORT);
                        view = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.submit_toast_layout, null);
                        mSubmitToast.setView(view);
                        mSubmitToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        view = mSubmitToast.getView();
                    }
                    // Uses the share layout's view ids, so submit_toast_layout has to declare
                    // product_share_toast_image and product_share_toast_text too.
                    ImageView imageView = (ImageView)view.findViewById(R.id.product_share_toast_image);
                    TextView textView = (TextView)view.findViewById(R.id.product_share_toast_text);
                    imageView.setImageDrawable(picRes);
                    textView.setText(message);
                    mSubmitToast.show();
                }
            }
        });
    }
}
