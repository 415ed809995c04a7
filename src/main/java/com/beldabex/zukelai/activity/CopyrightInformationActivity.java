package com.beldabex.zukelai.activity;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;

public class CopyrightInformationActivity extends ZKLBaseActivity {

    @Override
    protected void setView() {
        setContentView(R.layout.activity_copyright_information);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected Object setTitle() {
        return R.string.copyright_information;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initIntent() {

    }
}
