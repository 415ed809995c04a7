/*
 * Shows a wrap-content popup menu with four entries, inflated from popwin_share: index, search,
 * shopping and personal center. One caller-supplied click listener is attached to all four, so it
 * must tell them apart by view id. With a null listener the entries ignore taps.
 */
package com.beldabex.zukelai.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.beldabex.zukelai.R;

public class TitlePopWindown extends PopupWindow {
    private View mainView;

    private final LinearLayout personal_center;
    private LinearLayout index,search,shopping;

    public TitlePopWindown(Activity activity, View.OnClickListener onClickListener) {

        super(activity);

        // The layout is inflated without a parent, so its root layout params are ignored. The
        // popup's own width and height set below decide its size.
        this.mainView = LayoutInflater.from(activity).inflate(R.layout.popwin_share,
                null);

        index = (LinearLayout) mainView.findViewById(R.id.index);
        search = (LinearLayout) mainView.findViewById(R.id.search);
        shopping = (LinearLayout) mainView.findViewById(R.id.shopping);
        personal_center = (LinearLayout) mainView.findViewById(R.id.personal_center);

        if(onClickListener!=null){
            index.setOnClickListener(onClickListener);
            search.setOnClickListener(onClickListener);
            shopping.setOnClickListener(onClickListener);
            personal_center.setOnClickListener(onClickListener);
        }

        //设置窗体的主布局
        this.setContentView(mainView);
        //设置窗体的宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗体的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口弹出或者消失的动画
        this.setAnimationStyle(R.style.AnimTools);
        //设置窗体的背景，透明
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
