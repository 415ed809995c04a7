/*
 * Paged list of the activities the user signed up for, on a base pager fragment that supplies
 * type, pageNo, map, the refresh list and the empty and poor-network views. Each request posts
 * type, pageNo and a page size of 10. Mode 0 loads the first page, mode 1 appends the next page,
 * and mode 2 is a pull refresh; modes 0 and 2 replace mServiceList. The adapter, listeners and
 * item click handler are attached on the first successful load, and later loads only notify the
 * adapter.
 */
package com.beldabex.zukelai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.beldabex.zukelai.activity.ServiceInforActivity;
import com.beldabex.zukelai.adapter.UserServiceAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseViewPagerFragment;
import com.beldabex.zukelai.bean.ServiceCategoryInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class UserServiceFragment extends ZKLBaseViewPagerFragment {
	private UserServiceAdapter userServiceAdapter;
	/**
	 * The adapter receives this same list object, so clearing or appending here followed by
	 * notifyDataSetChanged changes what is shown.
	 */
	private List<ServiceCategoryInfor> mServiceList = new ArrayList<>();

	/**
	 * newInstance UserServiceFragment
	 * 
	 * @param args
	 * @return
	 */
	public static UserServiceFragment newInstance(Bundle args) {
		UserServiceFragment userServiceFragment = new UserServiceFragment();
		userServiceFragment.setArguments(args);
		return userServiceFragment;
	}

	@Override
	public void setEmptyText(Button mGoHome) {
		mGoHome.setText("去看看");
	}

	@Override
	protected void initData(int mode) {
		LogUtils.d("CESHI", "initData ==");
		fillViewPager(mode);
	}

	/**
	 * 请求报名的活动（type 0 未结束，1 已结束），mode 0 第一页，1 上拉加载，2 下拉刷新
	 */
	private void fillViewPager(final int mode) {
		// Only mode 0 resets the page here; mode 2 relies on onRefresh having set pageNo to 1, and
		// mode 1 on onLoad having increased it.
		if (mode == 0) {
			pageNo = 1;
		}
		map.clear();
		map.put("type", Integer.toString(type));
		map.put("pageNo", Integer.toString(pageNo));
		map.put("pageSize", Integer.toString(10));
		ZKLApplication.getOkHttpClientManager().postRequest("https://m.app-host.example/apis/support/mylist.action", map)
				.enqueue(new ZKLCallback(getActivity(), null, null) {
					@Override
					protected void requestSucess(String json) {
						mEvaluateNull.setVisibility(View.GONE);
						mPoorNetWork.setVisibility(View.GONE);
						List<ServiceCategoryInfor> list = new Gson().fromJson(json,
								new TypeToken<List<ServiceCategoryInfor>>() {
								}.getType());
						// Load-more ends the footer and appends; any other mode ends the pull
						// refresh and replaces the list.
						if (mode == 1) {
							mRefreshListView.onLoadComplete();
						} else {
							// 第一页：替换原有条目（切换选项卡会再次加载第一页）
							mRefreshListView.onRefreshComplete();
							mServiceList.clear();
						}
						mServiceList.addAll(list);
						// Emptiness is judged after merging, so a short last page during load-more
						// keeps the earlier rows visible.
						if (mServiceList.size() == 0) {
							//没有数据的时候
							mEvaluateNull.setVisibility(View.VISIBLE);
							mRefreshListView.setVisibility(View.GONE);
							mDescribe.setText(type == 0 ? "还没有报名的活动哦~" : "没有参加过的活动哦~");
						} else {
							mRefreshListView.setVisibility(View.VISIBLE);
						}
						if (userServiceAdapter == null) {
							userServiceAdapter = new UserServiceAdapter(getActivity(), mServiceList, null);
							mRefreshListView.setAdapter(userServiceAdapter);
							mRefreshListView.setOnRefreshListener(UserServiceFragment.this);
							mRefreshListView.setOnLoadListener(UserServiceFragment.this);
							mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									ServiceCategoryInfor item = (ServiceCategoryInfor) parent.getItemAtPosition(position);
									Intent intent = new Intent(UIUtils.getContext(), ServiceInforActivity.class);
									intent.putExtra("id", item.id);
									startActivity(intent);
								}
							});
						} else {
							userServiceAdapter.notifyDataSetChanged();
						}
						// Receives the size of this page alone, e.g. 10 after a full page or 4
						// after a short one, not the running total.
						mRefreshListView.setResultSize(list.size());
					}

					@Override
					protected void requestError() {
						super.requestError();
						// requestError is posted to the main thread before it touches views, while
						// requestFail changes them directly.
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

	@Override
	protected void refeshNetWork() {
		// A retry after a network error starts again from page 1.
		pageNo=1;
		initData(0);
	}
	@Override
	public void onLoad() {
		// The page number is increased before the request, so the load asks for the page after the
		// last one shown.
		pageNo++;
		initData(1);
	}
	
	@Override
	public void onRefresh() {
		pageNo = 1;
		initData(2);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Only type 0 issues a request here; for any other type this method fetches nothing.
		if (type == 0) {
			initData(0);
		}
	}
	
}
