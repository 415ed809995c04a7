/*
 * Shows one tab of paged points records. initData posts pageNo, a state of type + 1 and a page
 * size of 10 to the score detail endpoint. It then pushes the usable and soon-to-expire totals to
 * IntegralActivity and merges the parsed rows into integralInfors. The mode argument picks how
 * rows are merged: 0 first load, 1 load more, 2 pull refresh, 3 reload page one. onLoad, onRefresh
 * and refeshNetWork set pageNo before calling initData, and fillView creates the adapter once over
 * integralInfors so later pages only need notifyDataSetChanged.
 */
package com.beldabex.zukelai.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.activity.IntegralActivity;
import com.beldabex.zukelai.adapter.AutoListViewForIntegralAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseViewPagerFragment;
import com.beldabex.zukelai.bean.IntegralInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralFragment extends ZKLBaseViewPagerFragment {
    private static final String TAG = "IntegralFragment";
    private List<IntegralInfor> integralInfors = new ArrayList<>();
    private AutoListViewForIntegralAdapter autoListViewForIntegralAdapter;

    public static IntegralFragment
    newInstance(Bundle args) {
        IntegralFragment integralFragment = new IntegralFragment();
        integralFragment.setArguments(args);
        return integralFragment;
    }

    @Override
    public void setEmptyText(Button mGoHome) {
        mGoHome.setText("回首页");
    }

    @Override
    protected void initData(final int mode) {
        // Mode 3 resets to the first page here, while the other callers set pageNo themselves
        // before calling.
        if (mode == 3) {
            pageNo = 1;
        }
        // The shared request map is cleared so no parameter from an earlier call is sent again.
        map.clear();
        map.put("pageNo", Integer.toString(pageNo));
        map.put("state", Integer.toString(type + 1));
        map.put("pageSize", Integer.toString(10));
        ZKLApplication.getOkHttpClientManager().postRequest("http://m.shop.example/apis/score/score_detail.action", map).enqueue(new ZKLCallback(getActivity(), null, progress) {
            @Override
            protected void requestSucess(String json) {
                // 离开界面后才到的应答不再处理
                if (!isAdded()) {
                    return;
                }
                // Any empty or poor-network view from an earlier attempt is hidden before the new
                // result is shown.
                mEvaluateNull.setVisibility(View.GONE);
                mPoorNetWork.setVisibility(View.GONE);
                LogUtils.d(TAG, json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Both totals are required. A missing key throws JSONException, and the catch
                    // then shows the empty view instead of the list.
                    int usablePoint = jsonObject.getInt("usablePoint");
                    int outPoint = jsonObject.getInt("willOverduePoint");
                    ((IntegralActivity) getActivity()).setIntegralCout(usablePoint, outPoint);
                    String details = jsonObject.getString("scoreDetails");
                    List<IntegralInfor> lists = new Gson().fromJson(details, new TypeToken<List<IntegralInfor>>() {
                    }.getType());
                    // An empty result counts as "no records" only on page 1. An empty later page
                    // goes to the else branch and appends nothing.
                    if (lists.size() == 0 && pageNo == 1) {
                        mRefreshListView.onRefreshComplete();
                        mEvaluateNull.setVisibility(View.VISIBLE);
                        mRefreshListView.setVisibility(View.GONE);
                        mDescribe.setText("无记录");
                        integralInfors.clear();
                        if (autoListViewForIntegralAdapter != null) {
                            autoListViewForIntegralAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mRefreshListView.setVisibility(View.VISIBLE);
                        // The footer is hidden only when page 1 is short. For example, 7 of 10
                        // rows means there are no more pages, while a full page of 10 keeps the
                        // footer visible for loading more.
                        if (pageNo == 1 && lists.size() < 10) {
                            mRefreshListView.setFooterVisibility(View.GONE);

                        } else {
                            mRefreshListView.setFooterVisibility(View.VISIBLE);
                        }
                        // Modes 1 and 2 call notifyDataSetChanged without a null check, so they
                        // need an earlier mode 0 or 3 load to have created the adapter through
                        // fillView.
                        switch (mode) {
                            case 0:// 第1次加载
                                integralInfors.clear();
                                integralInfors.addAll(lists);
                                fillView();
                                break;
                            case 1:// 上拉加载
                                mRefreshListView.onLoadComplete();
                                integralInfors.addAll(lists);
                                mRefreshListView.setResultSize(lists.size());
                                autoListViewForIntegralAdapter.notifyDataSetChanged();
                                break;
                            case 2:// 下拉刷新
                                mRefreshListView.onRefreshComplete();
                                integralInfors.clear();
                                integralInfors.addAll(lists);
                                mRefreshListView.setResultSize(lists.size());
                                autoListViewForIntegralAdapter.notifyDataSetChanged();
                                break;
                            case 3:// 重新加载第一页
                                integralInfors.clear();
                                integralInfors.addAll(lists);
                                if (autoListViewForIntegralAdapter != null) {
                                    autoListViewForIntegralAdapter.notifyDataSetChanged();
                                } else {
                                    fillView();
                                }
                                break;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mEvaluateNull.setVisibility(View.VISIBLE);
                    mRefreshListView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void requestError() {
                super.requestError();
                // Error and failure are handled alike: both show the poor-network view and pass
                // the mode to loadFailed, posted to the main thread.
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
        // The adapter is built once over integralInfors, so later updates only change that list.
        // setResultSize receives the current row count.
        mRefreshListView.setDividerHeight(2);
        if (autoListViewForIntegralAdapter == null) {
            autoListViewForIntegralAdapter = new AutoListViewForIntegralAdapter(type, integralInfors);
        }
        mRefreshListView.setAdapter(autoListViewForIntegralAdapter);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setOnLoadListener(this);
        mRefreshListView.setResultSize(integralInfors.size());
    }

    // 无网络刷新
    @Override
    protected void refeshNetWork() {
        // Retrying after a network failure starts over at page 1 as a first load.
        pageNo = 1;
        initData(0);
    }

    @Override
    public void onLoad() {
        // pageNo moves to the next page before the request, so the server returns rows after those
        // already shown, and mode 1 appends them.
        pageNo++;
        initData(1);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1 and replaces the whole list.
        pageNo = 1;
        initData(2);
    }
}
