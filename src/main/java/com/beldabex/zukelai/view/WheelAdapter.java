package com.beldabex.zukelai.view;

/**
 *滚轮视图接口，主要用于展示滚轮上的数据，提供数据个数，每个条目上显示的内容、字符串最大长度
 */
public interface WheelAdapter {
	/**
	 * 获取数据个数
	 * @return WheelView上要显示数据的个数
	 */
	int getItemsCount();
	
	/**
	 * 根据条目下标获取条目上要显示的文字信息
	 * @param index 条目下标
	 * @return 要展示的条目文本内容
	 */
	String getItem(int index);
	
	/**
	 * 条目上字符串最大长度
	 * @return 最大长度
	 */
	int getMaximumLength();
}
