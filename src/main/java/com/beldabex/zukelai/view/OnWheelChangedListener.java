package com.beldabex.zukelai.view;

/**
 * 滚轮滑动改变数值时监听器
 */
public interface OnWheelChangedListener {
    /**
     * 回调用户选中的值
     * @param wheel the wheel view whose state has changed
     * @param oldValue 用户选中的上一个值
     * @param newValue 用户现在选中的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
