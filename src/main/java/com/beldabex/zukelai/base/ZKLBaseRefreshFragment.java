/*
 * Adds pull-from-top refresh to a fragment's layout. The refresh layout is locked to the TOP
 * direction, a top pull calls TopLoad, and the spinner is stopped as soon as that call returns.
 * netWorkState is left for subclasses to set and read.
 */
package com.beldabex.zukelai.base;

import android.view.View;

import com.beldabex.zukelai.impl.RefreshImpl;
import com.beldabex.zukelai.view.SwipyRefreshLayout.SwipyRefreshLayout;
import com.beldabex.zukelai.view.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

/**
 * 可下拉刷新的Fragment基类（首页、分类、我的）
 */
public abstract class ZKLBaseRefreshFragment extends ZKLBaseFragment {

    /**
     * 上一次请求网络是否成功
     */
    protected boolean netWorkState;

    /**
     * 给布局中的SwipyRefreshLayout加上下拉刷新
     *
     * @param topRefresh      下拉时回调TopLoad()
     * @param view            整个布局
     * @param refreshLayoutId 布局中SwipyRefreshLayout的id
     * @return 整个布局
     */
    protected View initRefeshlayout(final RefreshImpl.TopRefreshImpl topRefresh, View view, int refreshLayoutId) {
        final SwipyRefreshLayout refreshLayout = (SwipyRefreshLayout) view.findViewById(refreshLayoutId);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    topRefresh.TopLoad();
                }
                // Runs right after TopLoad returns, so the spinner does not wait for any
                // asynchronous loading TopLoad starts.
                refreshLayout.setRefreshing(false);
            }
        });
        return view;
    }
}
