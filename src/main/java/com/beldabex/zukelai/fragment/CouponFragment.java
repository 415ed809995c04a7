/*
 * Loads a paged list of the user's coupons from the server into a refreshable list view on one
 * page of a view pager. The fragment uses pageNo, type, map and several views that it inherits
 * from the base fragment. Every load goes through initData(mode): it rebuilds the shared request
 * map and posts it, and the callback parses the reply into a CouponBean and merges its coupons
 * into mCouponInfoList according to mode. onLoad, onRefresh and refeshNetWork set pageNo before
 * they call initData, so the page number is already fixed when the request map is built.
 */
package com.beldabex.zukelai.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.beldabex.zukelai.activity.CouponActivity;
import com.beldabex.zukelai.adapter.AutoListViewForCouponAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseViewPagerFragment;
import com.beldabex.zukelai.bean.CouponBean;
import com.beldabex.zukelai.bean.CouponInfo;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends ZKLBaseViewPagerFragment {
    /**
     * Created by fillView and null until then; the mode 1 and 2 branches call it without a null
     * check, so they depend on an earlier fill.
     */
    private AutoListViewForCouponAdapter autoListViewForCouponAdapter;
    /**
     * List the adapter is constructed with; modes 0, 2 and 3 and an empty first page clear it,
     * while mode 1 appends to it.
     */
    private List<CouponInfo> mCouponInfoList = new ArrayList<>();
    private static final String TAG = "CouponFragment";

    public static CouponFragment newInstance(Bundle bundle) {
        CouponFragment couponfragment = new CouponFragment();
        couponfragment.setArguments(bundle);
        return couponfragment;
    }

    @Override
    public void setEmptyText(Button mGoHome) {
        mGoHome.setText("去看看");
    }

    @Override
    protected void initData(final int mode) {
        // Mode 3 resets paging here itself; for modes 0, 1 and 2 the caller has already set
        // pageNo.
        if (mode == 3) {
            pageNo = 1;
        }
        // The map is reused for every request, so clearing it drops keys left over from the
        // previous call.
        map.clear();
        map.put("pageNo", Integer.toString(pageNo));
        // The server status is type plus one, so type 0 sends "1".
        map.put("status", Integer.toString(type + 1));
        map.put("pageSize", Integer.toString(10));
        ZKLApplication.getOkHttpClientManager()
                .postRequest("https://m.shop.example/apis/coupon/mycoupon_new.action", map)
                .enqueue(new ZKLCallback(getActivity(), null, null) {
                    @Override
                    protected void requestSucess(String json) {
                        // 离开界面后才到的应答不再处理
                        if (!isAdded()) {
                            return;
                        }
                        mEvaluateNull.setVisibility(View.GONE);
                        mPoorNetWork.setVisibility(View.GONE);
                        LogUtils.d(TAG, json);
                        CouponBean couponBean = new Gson().fromJson(json, CouponBean.class);
                        ((CouponActivity) getActivity()).setTitleBar(type, couponBean.countNum);
                        List<CouponInfo> mTempCouponInfo = couponBean.coupons;
                        //没有数据时，只用判断一次
                        if (mTempCouponInfo.size() != 0 || pageNo != 1) {
                            mRefreshListView.setVisibility(View.VISIBLE);
                            switch (mode) {
                                //进入Fragment时加载
                                case 0:
                                    mCouponInfoList.clear();
                                    mCouponInfoList.addAll(mTempCouponInfo);
                                    fillView();
                                    break;
                                //上拉加载
                                case 1:
                                    mRefreshListView.onLoadComplete();
                                    mCouponInfoList.addAll(mTempCouponInfo);
                                    // This receives the size of this page only, not the size of
                                    // the whole list.
                                    mRefreshListView.setResultSize(mTempCouponInfo.size());
                                    autoListViewForCouponAdapter.notifyDataSetChanged();
                                    break;
                                //下拉刷新
                                case 2:
                                    mRefreshListView.onRefreshComplete();
                                    mCouponInfoList.clear();
                                    mCouponInfoList.addAll(mTempCouponInfo);
                                    mRefreshListView.setResultSize(mTempCouponInfo.size());
                                    autoListViewForCouponAdapter.notifyDataSetChanged();
                                    break;
                                //顶部刷新
                                case 3:
                                    mCouponInfoList.clear();
                                    mCouponInfoList.addAll(mTempCouponInfo);
                                    // Mode 3 can arrive before any adapter exists, so it falls
                                    // back to fillView.
                                    if (autoListViewForCouponAdapter != null) {
                                        autoListViewForCouponAdapter.notifyDataSetChanged();
                                    } else {
                                        fillView();
                                    }
                                    break;
                            }
                        } else {
                            // Stops the refresh indicator here as well, because a pull-to-refresh
                            // can also come back empty.
                            mRefreshListView.onRefreshComplete();
                            mEvaluateNull.setVisibility(View.VISIBLE);
                            mRefreshListView.setVisibility(View.GONE);
                            mCouponInfoList.clear();
                            if (autoListViewForCouponAdapter != null) {
                                autoListViewForCouponAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    protected void requestError() {
                        super.requestError();
                        // The error handling is posted through UIUtils.runInMainThread, so the
                        // view changes and loadFailed run on the main thread.
                        UIUtils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPoorNetWork.setVisibility(View.VISIBLE);
                                loadFailed(mode);
                            }
                        });

                    }

                    @Override
                    protected void requestFail() {
                        super.requestFail();
                        UIUtils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mPoorNetWork.setVisibility(View.VISIBLE);
                                loadFailed(mode);
                            }
                        });

                    }
                });
    }

    private void fillView() {
        // Keeps the first adapter, so later fills only re-attach it and re-register the listeners.
        if (autoListViewForCouponAdapter == null) {
            autoListViewForCouponAdapter = new AutoListViewForCouponAdapter(mCouponInfoList, getActivity(), type);
        }
        mRefreshListView.setAdapter(autoListViewForCouponAdapter);
        // Registers this fragment as the list's listener, so refresh and load-more gestures come
        // back to onRefresh and onLoad below.
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setOnLoadListener(this);
        mRefreshListView.setResultSize(mCouponInfoList.size());
    }

    @Override
    protected void refeshNetWork() {
        // Retrying after a network error reloads from page 1 in mode 0, which replaces the whole
        // list.
        this.pageNo = 1;
        initData(0);
    }

    @Override
    public void onLoad() {
        // Advances the page before the request, so initData asks for the next page and mode 1
        // appends it.
        pageNo++;
        initData(1);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        initData(2);
    }
}
