/*
 * Binds a list of image addresses to fixed-height, center-cropped ImageViews for a grid. A null
 * list shows as an empty grid. Clicks are left to the listener the caller puts on the grid.
 */
package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.List;

/**
 * 评价的图片网格，点击图片查看原图由调用者给网格设的OnItemClickListener处理
 */
public class EvaluateGridViewAdapter extends BaseAdapter {
    private List<String> mList;
    private Context mContext;

    public EvaluateGridViewAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast directly, since this adapter only creates ImageViews.
        ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        // Layout params are set on every bind, new or recycled: the width fills the column and the
        // height is 80dp converted to pixels.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(80)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 评价图片是完整的网址
        PicassoUtil.setImage(mList.get(position), imageView);
        return imageView;
    }
}
