/*
 * Final step of password recovery. It takes the phone number passed in, checks the two
 * new-password fields, RSA-encrypts the password and posts it with the device id and app id. On
 * success it returns to an existing LoginActivity and closes this page. The OkHttpClientManager is
 * fetched in initData, so complete() must not run before that hook.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.BaseFindPasswordActivity;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

/**
 * 找回密码：设置新密码
 */
public class FindNewPWDActivity extends BaseFindPasswordActivity {
    private static final String TAG = "FindNewPWDActivity";
    private EditText mEt_newPwd;
    private EditText mEt_reNewPwd;
    private Button mBt_complete;
    /**
     * Phone number the reset applies to, sent as "mobile"; null if the extra is missing.
     */
    private String phone;
    private OkHttpClientManager mOkHttpClientManager;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_find_new_pwd);
    }

    @Override
    protected void initIntent() {
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void initParams() {
        mEt_newPwd = (EditText) findViewById(R.id.new_password);
        mEt_reNewPwd = (EditText) findViewById(R.id.re_new_password);
        mBt_complete = (Button) findViewById(R.id.complete);
    }

    @Override
    protected void initListener() {
        mBt_complete.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                complete();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void complete() {
        String pwd = mEt_newPwd.getText().toString().trim();
        String rePwd = mEt_reNewPwd.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty fields, then the length of the
        // first field only, then equality. For example "abc12" (5 characters) fails the length
        // check before the two fields are compared.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(rePwd)) {
            ToastUtil.toast(getString(R.string.the_new_password_cannot_be_empty));
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            ToastUtil.toast("请输入6-20长度的字符串");
        } else if (!pwd.equals(rePwd)) {
            ToastUtil.toast(getString(R.string.entered_passwords_differ));
        } else {
            String rsaPwd = RSAUtils.encrypt(pwd, RSAUtils.PublicKey, "UTF-8");
            // If encryption fails, nothing is sent and the user sees no message; only a debug log
            // is written.
            if (rsaPwd == null) {
                LogUtils.d(TAG, "rsaPwd == null");
                return;
            }
            // map is inherited and reused across requests, so it is cleared to drop keys left from
            // any earlier call.
            map.clear();
            map.put("device_id", Util.getDeviceId());
            map.put("app_id", "YOUR_APP_ID");
            map.put("mobile", phone);
            map.put("password", rsaPwd);
            mOkHttpClientManager.post("http://m.shop.example/apis/findpsw/pswThree.action", map)
                    .enqueue(new ZKLCallback(this, mBt_complete, progress) {
                        @Override
                        protected void requestSucess(String json) {
                            LogUtils.d(TAG, "findpsw3:" + json);
                            ToastUtil.toast("密码设置成功，请重新登录");
                            // 回到登录页面，关闭找回密码的页面
                            Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
                            // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task
                            // is reused and every activity above it is closed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startAct(intent);
                            finish();
                        }
                    });
        }
    }
}
