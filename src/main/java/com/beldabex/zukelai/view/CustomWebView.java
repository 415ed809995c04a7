/*
 * WebView subclass with no behaviour of its own; its three constructors only forward to WebView so
 * it can be created in code or inflated from layouts.
 */
package com.beldabex.zukelai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页界面（BaseWebActivity）使用的WebView，设置与加载由界面完成
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
