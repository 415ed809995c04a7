/*
 * Shows an array in a wheel. Each element becomes a centred, single-line TextView holding its
 * toString text, and empty slots get the same kind of view with no text. A convertView that is
 * already a TextView is reused, with only its text replaced; otherwise getTextView builds and
 * styles a new one.
 */
package com.beldabex.zukelai.view.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 数组滚轮适配器，每个条目显示数组元素的文字
 * @param <T> 元素类型
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private Context context;
    private T[] items;
    private List<DataSetObserver> observers = new LinkedList<DataSetObserver>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public int getItemsCount() {
        // A null array counts as zero items, so getItem returns null for every index.
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0..count-1 gives null instead of an exception.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = getTextView(convertView);
        T item = items[index];
        // A null element shows as an empty line.
        textView.setText(item == null ? "" : item.toString());
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        // A reused TextView keeps whatever styling it already has; only new views get the styling
        // below.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(UIUtils.getColor(R.color.color_333));
        textView.setLines(1);
        int padding = UIUtils.dip2px(8);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }
}
