package com.beldabex.zukelai.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.OriginalDrawingActivity;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价的图片网格，点击图片查看原图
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
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(80)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 评价图片是完整的网址
        String url = mList.get(position);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.loadingpicture);
        } else {
            Picasso.with(UIUtils.getContext()).load(url).placeholder(R.drawable.loadingpicture).error(R.drawable.loadingpicture).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OriginalDrawingActivity.class);
                intent.putStringArrayListExtra("data", new ArrayList<String>(mList));
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });
        return imageView;
    }
}
