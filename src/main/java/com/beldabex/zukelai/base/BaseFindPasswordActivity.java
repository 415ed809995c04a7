/*
 * Base for password-recovery step screens; it only fixes the toolbar title.
 */
package com.beldabex.zukelai.base;

/**
 * 找回密码各步骤的基类
 */
public abstract class BaseFindPasswordActivity extends ZKLBaseActivity {

    @Override
    protected Object setTitle() {
        return "找回密码";
    }
}
