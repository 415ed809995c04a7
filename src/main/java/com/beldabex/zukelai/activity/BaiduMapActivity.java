/*
 * Shows the city and address of an event, both read as string extras from the starting intent and
 * set on two text views, with no map or network work. The extras are kept in fields until
 * initParams has bound the views, so initData depends on both earlier hooks having run.
 */
package com.beldabex.zukelai.activity;

import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;

/**
 * 活动地点：显示活动所在城市和地址
 */
public class BaiduMapActivity extends ZKLBaseActivity {
    private TextView mTv_city;
    private TextView mTv_address;
    private String city;
    private String address;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_baidu_map);
    }

    @Override
    protected void initIntent() {
        city = getIntent().getStringExtra("city");
        address = getIntent().getStringExtra("address");
    }

    @Override
    protected Object setTitle() {
        return "活动地点";
    }

    @Override
    protected void initParams() {
        mTv_city = (TextView) findViewById(R.id.map_city);
        mTv_address = (TextView) findViewById(R.id.map_address);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        mTv_city.setText(city);
        mTv_address.setText(address);
    }
}
