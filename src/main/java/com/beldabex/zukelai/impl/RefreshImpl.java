/*
 * Holds only a nested callback interface with one no-argument method for a pull at the top.
 */
package com.beldabex.zukelai.impl;

/**
 * 刷新回调
 */
public interface RefreshImpl {

    /**
     * 顶部下拉刷新
     */
    interface TopRefreshImpl {
        void TopLoad();
    }
}
