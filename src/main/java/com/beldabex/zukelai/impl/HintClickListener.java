/*
 * Callback interface with separate no-argument methods for the confirm and cancel outcomes.
 */
package com.beldabex.zukelai.impl;

/**
 * 提示对话框的确定、取消回调
 */
public interface HintClickListener {
    void confirm();

    void cancel();
}
