/*
 * Backs the grid of chosen image paths, with one cell per path plus a trailing "+" cell while
 * fewer than four are chosen. Image cells load their file through SDCardImageLoader, and a tap
 * opens ShowAlbumPicturesActivity with the path and isDelete set to true. The "+" cell records the
 * current activity's class name in the application object, then opens PhotoWallActivity. The list
 * is held by reference and read on every call, so changes to it show after the adapter is
 * notified.
 */
package com.beldabex.zukelai.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.beldabex.zukelai.activity.PhotoWallActivity;
import com.beldabex.zukelai.activity.ShowAlbumPicturesActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.utils.SDCardImageLoader;
import com.beldabex.zukelai.utils.ScreenUtils;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.List;

/**
 * 评价界面已选图片的网格：先是已选的图片，不足4张时最后一格是"+"，点击进入相册选图
 */
public class MainGVAdapter extends BaseAdapter {

    // 最多可选的图片张数
    private static final int MAX_PICTURES = 4;

    private Activity context;

    private List<String> imagePathList;

    private SDCardImageLoader loader;

    public MainGVAdapter(Activity context, List<String> imagePathList) {
        this.context = context;
        this.imagePathList = imagePathList;
        // One loader per adapter, built from the screen width and height.
        loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
    }

    @Override
    public int getCount() {
        int size = imagePathList.size();
        // For example, 2 paths give 3 cells (the last is "+"), 4 paths give 4 cells, and 5 paths
        // give 5 with no "+".
        return size < MAX_PICTURES ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        // The "+" position has no path and gives null.
        return position < imagePathList.size() ? imagePathList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the grid recycle an ImageView only into image cells and a TextView
        // only into the "+" cell, which the casts in getView rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < imagePathList.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell fills its column width and is 80dp high.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(80));
        if (getItemViewType(position) == 1) {
            // 添加图片
            TextView add = convertView == null ? new TextView(context) : (TextView) convertView;
            add.setLayoutParams(params);
            add.setGravity(Gravity.CENTER);
            add.setText("+");
            // This one-argument form is in sp.
            add.setTextSize(30);
            add.setTextColor(Color.GRAY);
            add.setBackgroundColor(Color.parseColor("#EEEEEE"));
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ZKLApplication) context.getApplication()).setPictureStartActivity(context.getClass().getName());
                    context.startActivity(new Intent(context, PhotoWallActivity.class));
                }
            });
            return add;
        }
        final String filePath = imagePathList.get(position);
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看或删除已选的图片
                Intent intent = new Intent(context, ShowAlbumPicturesActivity.class);
                intent.putExtra("path", filePath);
                intent.putExtra("isDelete", true);
                context.startActivity(intent);
            }
        });
        // The tag holds the path that this cell now shows, including when a recycled view moves to
        // a new path.
        imageView.setTag(filePath);
        loader.loadImage(4, filePath, imageView);
        return imageView;
    }
}
