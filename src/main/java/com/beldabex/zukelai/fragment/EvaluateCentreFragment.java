/*
 * Loads a paged list of evaluation entries from the server into a refreshable list view on one
 * page of a view pager, with type choosing the category. initData(mode) rebuilds the shared
 * request map and posts it. The callback unwraps the reply from a "page"/"result" object when the
 * reply has one, parses it into a list of EvaluateCentreBean and merges that list into
 * mEvaluateCentreBeanList by mode. When the first page is empty, the callback shows the empty view
 * with a message chosen by type. Callers set pageNo before they call initData: onLoad advances it,
 * while onRefresh and refeshNetWork reset it to 1.
 */
package com.beldabex.zukelai.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.adapter.AutoListViewForEvaluateAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseViewPagerFragment;
import com.beldabex.zukelai.bean.EvaluateCentreBean;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateCentreFragment extends ZKLBaseViewPagerFragment {
    /**
     * Created by fillView; the mode 1 and 2 branches call it without a null check, so they rely on
     * an earlier fill.
     */
    private AutoListViewForEvaluateAdapter autoListViewForEvaluateAdapter;
    /**
     * List the adapter is constructed with; it is cleared or appended to according to the load
     * mode.
     */
    private List<EvaluateCentreBean> mEvaluateCentreBeanList = new ArrayList<>();
    private static final String TAG = "EvaluateCentreFragment";

    public static EvaluateCentreFragment newInstance(Bundle bundle) {
        EvaluateCentreFragment evaluateCentreFragment = new EvaluateCentreFragment();
        evaluateCentreFragment.setArguments(bundle);
        return evaluateCentreFragment;
    }

    @Override
    public void setEmptyText(Button mGoHome) {
        mGoHome.setText("去逛逛");
    }

    @Override
    public void initData(final int mode) {
        // Mode 3 resets paging itself; the other modes depend on the caller having set pageNo.
        if (mode == 3) {
            pageNo = 1;
        }
        map.clear();
        map.put("pageNo", Integer.toString(pageNo));
        // Unlike the coupon request, type is sent unchanged as eval_type, and no page size is
        // sent.
        map.put("eval_type", Integer.toString(type));
        ZKLApplication.getOkHttpClientManager()
                .postRequest("https://m.shop.example/apis/order/list.action", map)
                .enqueue(new ZKLCallback(getActivity(), null, null) {
                    @Override
                    protected void requestSucess(String json) {
                        mEvaluateNull.setVisibility(View.GONE);
                        mPoorNetWork.setVisibility(View.GONE);
                        LogUtils.d(TAG, type + "!!!!" + json);
                        // When the reply text contains both "page" and "result" (a plain substring
                        // test), json is replaced with the page.result string; for example,
                        // {"page":{"result":[...]}} becomes [...]. If JSONObject rejects the
                        // reply, for example a bare array, the exception is printed and json stays
                        // as received for Gson.
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (json.contains("page") && json.contains("result")) {
                                json = jsonObject.getJSONObject("page").getString("result");
                                LogUtils.d("CESHI", json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The TypeToken keeps the generic type List<EvaluateCentreBean> so that
                        // Gson builds typed elements.
                        List<EvaluateCentreBean> mTempEvaluateCentreBean = new Gson()
                                .fromJson(json, new TypeToken<List<EvaluateCentreBean>>() {
                                }.getType());
                        //没有数据时，只用判断一次
                        if (mTempEvaluateCentreBean.size() != 0 || pageNo != 1) {
                            mRefreshListView.setVisibility(View.VISIBLE);
                            switch (mode) {
                                //进入Fragment时加载
                                case 0:
                                    mEvaluateCentreBeanList.clear();
                                    mEvaluateCentreBeanList.addAll(mTempEvaluateCentreBean);
                                    fillView();
                                    break;
                                //上拉加载
                                case 1:
                                    mRefreshListView.onLoadComplete();
                                    mEvaluateCentreBeanList.addAll(mTempEvaluateCentreBean);
                                    mRefreshListView.setResultSize(mTempEvaluateCentreBean.size());
                                    autoListViewForEvaluateAdapter.notifyDataSetChanged();
                                    break;
                                //下拉刷新
                                case 2:
                                    mRefreshListView.onRefreshComplete();
                                    mEvaluateCentreBeanList.clear();
                                    mEvaluateCentreBeanList.addAll(mTempEvaluateCentreBean);
                                    mRefreshListView.setResultSize(mTempEvaluateCentreBean.size());
                                    autoListViewForEvaluateAdapter.notifyDataSetChanged();
                                    break;
                                //顶部刷新
                                case 3:
                                    mEvaluateCentreBeanList.clear();
                                    mEvaluateCentreBeanList.addAll(mTempEvaluateCentreBean);
                                    // Mode 3 may run before any adapter exists, so it falls back
                                    // to fillView.
                                    if (autoListViewForEvaluateAdapter != null) {
                                        autoListViewForEvaluateAdapter.notifyDataSetChanged();
                                    } else {
                                        fillView();
                                    }
                                    break;
                            }
                        } else {
                            //没有数据的时候
                            mRefreshListView.onRefreshComplete();
                            mEvaluateNull.setVisibility(View.VISIBLE);
                            mRefreshListView.setVisibility(View.GONE);
                            // Picks the empty message by type; a type other than 0, 1 or 2 leaves
                            // mDescribe unchanged.
                            switch (type) {
                                case 0:
                                    mDescribe.setText("没有待评价的商品哦~");
                                    break;
                                case 1:
                                    mDescribe.setText("没有追加评价的商品哦~");
                                    break;
                                case 2:
                                    mDescribe.setText("没有完成评价的商品哦~");
                                    break;
                            }

                            // Clears the list and notifies the adapter, if one exists, so stale
                            // rows do not remain behind the empty view.
                            mEvaluateCentreBeanList.clear();
                            if (autoListViewForEvaluateAdapter != null) {
                                autoListViewForEvaluateAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    protected void requestError() {
                        super.requestError();
                        // Posts the error view and loadFailed(mode) to the main thread through
                        // UIUtils.runInMainThread.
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
                        mPoorNetWork.setVisibility(View.VISIBLE);
                        loadFailed(mode);

                    }
                });
    }

    private void fillView() {
        // Creates the adapter only once and passes type so that rows can match the category.
        if (autoListViewForEvaluateAdapter == null) {
            autoListViewForEvaluateAdapter = new AutoListViewForEvaluateAdapter(mEvaluateCentreBeanList, getActivity(), type);
        }
        mRefreshListView.setAdapter(autoListViewForEvaluateAdapter);
        // Routes the list's refresh and load-more gestures to onRefresh and onLoad.
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setOnLoadListener(this);
        mRefreshListView.setResultSize(mEvaluateCentreBeanList.size());
    }

    @Override
    public void onLoad() {
        // Advances to the next page before the mode 1 request, so the results are appended.
        pageNo++;
        initData(1);

    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh starts over from page 1 in mode 2, which replaces the list.
        pageNo = 1;
        initData(2);
    }

    @Override
    protected void refeshNetWork() {
        // Retrying after a network error reloads page 1 in mode 0, which rebuilds the list through
        // fillView.
        this.pageNo = 1;
        initData(0);
    }
}
