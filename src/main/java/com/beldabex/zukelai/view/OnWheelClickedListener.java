package com.beldabex.zukelai.view;

/**
 *滚轮点击监听器
 */
public interface OnWheelClickedListener {
	/**
	 * 回调用户点击条目位置
	 * @param wheel
	 * @param itemIndex 条目下标
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
