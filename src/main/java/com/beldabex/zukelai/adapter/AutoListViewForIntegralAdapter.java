/*
 * Fills rows of a list of score records, reusing recycled row views through a holder kept as the
 * view's tag. The type given to the constructor decides how every row is filled. Types 0 and 2
 * show a signed, colored score with the time from modify_date. Type 1 always shows a plus score in
 * red with the time from create_date. Timestamps are parsed from millisecond strings and formatted
 * as date-time text.
 */
package com.beldabex.zukelai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.IntegralInfor;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 积分列表的Adapter
 */
public class AutoListViewForIntegralAdapter extends BaseAdapter {
    private final List<IntegralInfor> integralInfors;
    /**
     * Only 0, 1 and 2 fill a row; any other value leaves the views untouched.
     */
    private final int type;

    public AutoListViewForIntegralAdapter(int type, List<IntegralInfor> integralInfors) {
        this.type = type;
        this.integralInfors = integralInfors;
    }

    @Override
    public int getCount() {
        // The list's size is read on every call, so changes to the passed list show once the list
        // view is refreshed.
        return integralInfors.size();
    }

    @Override
    public Object getItem(int i) {
        // Every position returns null here and 0 from getItemId, so callers needing row data must
        // read the list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        IntegralHolder integralHolder;

        // A fresh row is inflated only when nothing is recycled, and its views are looked up once
        // and cached in the holder.
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.item_integral);
            integralHolder = new IntegralHolder();
            integralHolder.integral_change = (TextView) convertView.findViewById(R.id.integral_change);
            integralHolder.integral_change_infor = (TextView) convertView.findViewById(R.id.integral_change_infor);
            integralHolder.integral_change_time = (TextView) convertView.findViewById(R.id.integral_change_time);
            convertView.setTag(integralHolder);
        } else {
            integralHolder = (IntegralHolder) convertView.getTag();
        }

        switch (type) {
            case 0:
            case 2:
                //设置积分改变的值并展示积分变化，
                //根据operator展示加号或减号
                if (integralInfors.get(i).operator == 1) {
                    integralHolder.integral_change.setText("-" + integralInfors.get(i).score);
                    //设置颜色
                    integralHolder.integral_change.setTextColor(UIUtils.getColor(R.color.color_999));
                } else {
                    integralHolder.integral_change.setText("+" + integralInfors.get(i).score);
                    //设置颜色
                    integralHolder.integral_change.setTextColor(UIUtils.getColor(R.color.red));
                }
                integralHolder.integral_change_infor.setText(integralInfors.get(i).describe);
                // A null or non-numeric modify_date makes Long.parseLong throw, which fails
                // getView; "0" formats as 1970-01-01 00:00:00 in UTC.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(integralInfors.get(i).modify_date)));
                integralHolder.integral_change_time.setText(time);
                break;
            case 1:
                // This branch ignores operator, so every score is shown as a gain.
                integralHolder.integral_change_infor.setText(integralInfors.get(i).describe);
                String create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(integralInfors.get(i).create_date)));
                integralHolder.integral_change_time.setText(create_time);
                integralHolder.integral_change.setText("+" + integralInfors.get(i).score);
                //设置颜色
                integralHolder.integral_change.setTextColor(UIUtils.getColor(R.color.red));
                break;
            default:
                // The row keeps whatever text and color a recycled view last held, or the layout's
                // defaults if it is fresh.
                break;
        }

        return convertView;
    }

    class IntegralHolder {
        TextView integral_change;
        TextView integral_change_infor;
        TextView integral_change_time;
    }
}
