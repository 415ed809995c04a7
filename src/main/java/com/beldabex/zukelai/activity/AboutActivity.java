package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;

public class AboutActivity extends ZKLBaseActivity {

    private RelativeLayout mRl_copyrightInformation;
    private RelativeLayout mRl_softwareLicense;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected Object setTitle() {
        return R.string.about;
    }

    @Override
    protected void initParams() {
        mRl_copyrightInformation = (RelativeLayout) findViewById(R.id.copyright_information);
    }

    @Override
    protected void initListener() {
            mRl_copyrightInformation.setOnClickListener(this);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyright_information:
                Intent intent = new Intent(this, CopyrightInformationActivity.class);
                startAct(intent);
                break;
        }
        // Runs after the switch for every click, so the base activity's own click handling still
        // sees ids not matched here.
        super.onClick(v);
    }
}
