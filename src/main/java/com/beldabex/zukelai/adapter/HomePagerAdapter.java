/*
 * Supplies pre-built ImageViews as ViewPager pages; each page's view is also its key object, added
 * to the pager when the page is created and removed when it is destroyed.
 */
package com.beldabex.zukelai.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图（引导界面、首页、租赁、购买、服务、商品详情）的viewpager适配器
 */

public class HomePagerAdapter extends PagerAdapter {
	private final List<ImageView> mResLists;

	public HomePagerAdapter(List<ImageView> mResLists) {
		super();
		this.mResLists = mResLists;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * The cast requires this adapter to be set on a ViewPager, and because a view can have only
	 * one parent, a page must be destroyed before it is created again.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(mResLists.get(position));
		return mResLists.get(position);
	}

	@Override
	public int getCount() {
		return mResLists.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page view itself as the key.
		return view == object;
	}
}
