/*
 * Shows a full-width popup holding a grid of service cities. Each cell shows a city name and is
 * highlighted when that entry's isCheck flag is set. The constructor copies the given list into
 * its own list, binds it to the inner adapter and passes grid taps straight to the caller's
 * OnItemClickListener.
 */
package com.beldabex.zukelai.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.ServiceCitys;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务城市的popwindow
 */
public class ServiceCityPopWindow extends PopupWindow {
    private View mainView;
    private int lastCity = 0;
    private List<ServiceCitys> serviceCitysList = new ArrayList<ServiceCitys>();
    private ServiceCityAdapter serviceCityAdapter;

    public ServiceCityPopWindow(Activity activity, List<ServiceCitys> serviceCitysList, AdapterView.OnItemClickListener onItemClickListener) {
        super(activity);
        // The list object is copied, but the ServiceCitys entries are shared. Changes to their
        // isCheck flags show on the next redraw, while later additions to the caller's list do
        // not.
        this.serviceCitysList.clear();
        this.serviceCitysList.addAll(serviceCitysList);
        this.mainView = LayoutInflater.from(activity).inflate(R.layout.popwin_service_city,
                null);

        GridView mGv_city = (GridView) mainView.findViewById(R.id.service_city_gridview);
        // The adapter field is always null at this point in the constructor, so one adapter is
        // created per popup.
        if (serviceCityAdapter == null) {
            serviceCityAdapter = new ServiceCityAdapter();
        }
        mGv_city.setAdapter(serviceCityAdapter);
        if (onItemClickListener != null) {
            // The adapter's getItem returns null and getItemId returns 0, so the listener has to
            // use the position to find the city.
            mGv_city.setOnItemClickListener(onItemClickListener);
        }
        //设置窗体的主布局
        this.setContentView(mainView);
        //设置窗体的宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置窗体的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口弹出或者消失的动画
        this.setAnimationStyle(R.style.AnimTools);
        //设置窗体的背景，透明
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    class ServiceCityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return serviceCitysList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused here. Both branches below reset the text color and
            // background, so a highlighted cell does not carry its style into a new position.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_service_city);
            }
            TextView city = (TextView) convertView.findViewById(R.id.city);
            city.setText(serviceCitysList.get(position).name);
            if (serviceCitysList.get(position).isCheck) {
                city.setTextColor(UIUtils.getColor(R.color.white));
                city.setBackgroundDrawable(UIUtils.getDrawable(R.drawable.service_city_select));
            } else {
                city.setTextColor(UIUtils.getColor(R.color.color_333));
                city.setBackgroundDrawable(null);
            }

            return convertView;
        }
    }
}
