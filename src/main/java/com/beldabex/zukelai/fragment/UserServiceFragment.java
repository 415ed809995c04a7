package com.beldabex.zukelai.fragment;

import android.os.Bundle;
import android.widget.Button;

import com.beldabex.zukelai.adapter.UserServiceAdapter;
import com.beldabex.zukelai.base.ZKLBaseViewPagerFragment;
import com.beldabex.zukelai.utils.LogUtils;

public class UserServiceFragment extends ZKLBaseViewPagerFragment {
	private UserServiceAdapter userServiceAdapter;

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
	protected void initData(int tag) {
		LogUtils.d("CESHI", "initData ==");
		fillViewPager();
	}

	private void fillViewPager() {
	}

	@Override
	protected void refeshNetWork() {
		pageNo=1;
		initData(0);
	}
	@Override
	public void onLoad() {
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
		if (type == 0) {
			initData(0);
		}
	}
	
}
