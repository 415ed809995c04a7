package com.beldabex.zukelai.view;

/**
 * 滚轮滑动监听器
 */
public interface OnWheelScrollListener {
	/**
	 * 滑动开始时回调
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滑动结束时回调
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
