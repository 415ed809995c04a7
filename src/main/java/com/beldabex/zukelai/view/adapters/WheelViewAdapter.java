package com.beldabex.zukelai.view.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图接口
 */
public interface WheelViewAdapter {

    /**
     * 注册数据监听器，数据发生变化时回调
     * @param observer 数据监听
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据监听器
     * @param observer 数据监听
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * 获得数据个数
     * @return 数据个数
     */
    public abstract int getItemsCount();

    /**
     * 提供条目数据
     * @param index 条目下标
     * @param convertView 条目视图
     * @param parent 父容器
     * @return 条目视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获得空条目，即滚轮末尾
     * @param convertView 空条目视图
     * @param parent 父容器
     * @return 返回提供的滚轮末尾条目
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
