/*
 * Shown after a password change succeeds. On load it wipes the stored token, phone and uid and
 * posts a PassMessageEvent so subscribers can react. Its single button then returns to
 * MainActivity and asks it to open login.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.event.PassMessageEvent;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码成功，需要重新登录
 */
public class ChangePasswordActivity2 extends ZKLBaseActivity {
    private Button mBt_loginAgain;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_change_password2);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected Object setTitle() {
        return R.string.change_password;
    }

    @Override
    protected void initParams() {
        mBt_loginAgain = (Button) findViewById(R.id.login_again);
    }

    @Override
    protected void initListener() {
        mBt_loginAgain.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 密码已修改，清除本地登录信息并通知“我的”页面显示未登录
        SharedPreferencesUtil.saveString("token", null);
        SharedPreferencesUtil.saveString("phone", null);
        SharedPreferencesUtil.saveString("uid", null);
        EventBus.getDefault().post(new PassMessageEvent("success"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_again:
                // 回到“我的”页面并打开登录
                Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
                // 3 matches the ordinal of ME in MainTab, whose constant order defines the model
                // index.
                intent.putExtra("model", 3);
                intent.putExtra("isLogin", true);
                startAct(intent);
                // Finishing removes this page, so pressing back from login never comes back to a
                // screen about a session that was already cleared.
                finish();
                break;
            default:
                break;
        }
        super.onClick(v);
    }
}
