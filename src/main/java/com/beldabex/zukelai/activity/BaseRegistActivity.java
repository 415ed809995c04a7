/*
 * Supplies the shared registration title string resource to every registration step that extends
 * this abstract base, leaving all other screen setup to subclasses.
 */
package com.beldabex.zukelai.activity;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.BaseActivity;

/**
 * 注册三个步骤的基类
 */
public abstract class BaseRegistActivity extends BaseActivity {

    @Override
    protected int setTitle() {
        return R.string.prompt_regist;
    }
}
