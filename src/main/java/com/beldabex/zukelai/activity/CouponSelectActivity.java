/*
 * Lists the coupons passed in the "coupons" extra, with the previously chosen index preselected.
 * When the user presses back, it returns the adapter's current selection to the caller as the
 * "position" result.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.widget.ListView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.AutoListViewForCouponAdapter;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.CouponInfo;

import java.util.List;

public class CouponSelectActivity extends ZKLBaseActivity {

    private List<CouponInfo> mList;
    private ListView mListView;
    private int mSelectPosition;
    private AutoListViewForCouponAdapter adapter;

    @Override
    protected Object setTitle() {
        return R.string.coupon;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_coupon_select);
    }

    @Override
    protected void initIntent() {
        mList = (List<CouponInfo>) getIntent().getSerializableExtra("coupons");
        // -1 when the caller sent no position; it is handed to the adapter as the starting
        // selection.
        mSelectPosition = getIntent().getIntExtra("position", -1);
    }

    @Override
    protected void initParams() {
        mListView = (ListView) findViewById(R.id.coupon_list);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        adapter = new AutoListViewForCouponAdapter(mList, this, 3, mSelectPosition);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the back press finishes the activity, or the caller
        // would receive no selection.
        returnCreateOrder();
        super.onBackPressed();
    }

    private void returnCreateOrder() {
        Intent intent = new Intent(this, CreateOrderActivity.class);
        // Read from the adapter on exit, so it holds whatever the user picked in the list rather
        // than the value that was passed in.
        mSelectPosition = adapter.getSelectPosition();
        intent.putExtra("position", mSelectPosition);
        setResult(RESULT_OK, intent);
        finish();
    }
}
