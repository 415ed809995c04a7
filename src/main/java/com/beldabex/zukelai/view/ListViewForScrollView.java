/*
 * ListView whose measure pass lets it grow as tall as its rows need, so it lays out every row
 * instead of scrolling.
 */
package com.beldabex.zukelai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView或列表条目中的ListView，高度为全部条目的高度，自身不滚动
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量出所有条目的高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting MAX_VALUE right by 2 keeps the size inside a MeasureSpec's size bits; with
        // AT_MOST the list reports its summed row height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
