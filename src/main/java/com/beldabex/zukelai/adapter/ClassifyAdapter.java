/*
 * Feeds a grid of product categories, where each cell shows the category's name and an image.
 * Picasso loads the image from a fixed host prefix joined with the category's image path, with a
 * loading picture as both placeholder and error image. Recycled cells reuse their views through a
 * holder stored as the tag.
 */
package com.beldabex.zukelai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.ProductCategory;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.List;

/**
 * 分类适配器
 */
public class ClassifyAdapter extends BaseAdapter {
    private List<ProductCategory> mList;

    public ClassifyAdapter(List<ProductCategory> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // Reads the size of the list as it was passed in, so a null list fails here.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, and getItemId always returns 0, so clicks must index mList
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.item_classify_gridview);
            holder = new ViewHolder();
            holder.classify_img = (ImageView) convertView.findViewById(R.id.classify_img);
            holder.imag_name = (TextView) convertView.findViewById(R.id.imag_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imag_name.setText(mList.get(i).getName());
        // The image path is appended to the prefix as is. Calling into on a recycled ImageView
        // replaces any earlier pending load for that view.
        Picasso.with(UIUtils.getContext()).load("http://img.store.example" + mList.get(i).getImgUrl()).placeholder(R.drawable.loadingpicture).error(R.drawable.loadingpicture).into(holder.classify_img);

        return convertView;
    }


    class ViewHolder {
        ImageView classify_img;
        TextView imag_name;
    }
}
