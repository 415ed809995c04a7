/*
 * Single callback that receives the BaseDialog that fired it together with the chosen index.
 */
package com.beldabex.zukelai.impl;

import com.beldabex.zukelai.dialog.BaseDialog;

/**
 * 选择对话框的回调，selected为选中项
 */
public interface SelectOnClickListener {
    void select(BaseDialog dialog, int selected);
}
