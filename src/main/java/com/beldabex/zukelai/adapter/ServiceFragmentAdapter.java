/*
 * Pages a ViewPager over a fragment list owned by the caller. Each position returns the fragment
 * at that index, and the page count follows the list size.
 */
package com.beldabex.zukelai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 我的服务界面的ViewPager适配器
 */
public class ServiceFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;

    public ServiceFragmentAdapter(List<Fragment> list, FragmentManager fm) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
