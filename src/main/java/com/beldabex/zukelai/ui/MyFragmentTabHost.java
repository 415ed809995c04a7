/*
 * Subclass of the support FragmentTabHost that adds no behaviour; both constructors only forward
 * to the superclass so it can be built in code or inflated.
 */
package com.beldabex.zukelai.ui;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 主页底部选项卡（布局activity_main中的tabhost）
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
