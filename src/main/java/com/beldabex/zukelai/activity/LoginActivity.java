/*
 * Login screen. It validates phone and password, RSA-encrypts the password and posts it. On
 * success it stores the token, uid and phone in SharedPreferences and finishes with RESULT_OK so
 * the caller can refresh. It also routes to registration and to the forgot-password code page, and
 * opens registration at once when started with model Code.ACT_TO_REGIST. Requests rely on
 * mOkHttpClientManager, which is assigned in initData.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.GsonLoginBean;
import com.beldabex.zukelai.entity.Code;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;
import com.google.gson.Gson;

/**
 * 登录
 */
public class LoginActivity extends ZKLBaseActivity {
    private static final String TAG = "LoginActivity";
    private EditText mEt_account;
    private EditText mEt_password;
    private Button mBt_login;
    private TextView mTv_regist;
    private TextView mTv_forgetPassword;
    private OkHttpClientManager mOkHttpClientManager;
    /**
     * Entry mode from the Code.MODEL extra. It is 0 when absent, which shows the normal login
     * form.
     */
    private int model;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initIntent() {
        model = getIntent().getIntExtra(Code.MODEL, 0);
    }

    @Override
    protected Object setTitle() {
        return "登录";
    }

    @Override
    protected void initParams() {
        mEt_account = (EditText) findViewById(R.id.login_account);
        mEt_password = (EditText) findViewById(R.id.login_password);
        mBt_login = (Button) findViewById(R.id.login);
        mTv_regist = (TextView) findViewById(R.id.to_regist);
        mTv_forgetPassword = (TextView) findViewById(R.id.forget_password);
    }

    @Override
    protected void initListener() {
        mBt_login.setOnClickListener(this);
        mTv_regist.setOnClickListener(this);
        mTv_forgetPassword.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
        // 网页中点击注册时直接进入注册页面
        if (model == Code.ACT_TO_REGIST) {
            // Registration is pushed on top without finishing this page, so backing out of it
            // lands on login.
            toRegist();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.to_regist:
                toRegist();
                break;
            case R.id.forget_password:
                forgetPassword();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void toRegist() {
        Intent intent = new Intent(UIUtils.getContext(), RegistActivity1.class);
        startAct(intent);
    }

    /**
     * 忘记密码：向输入的手机号发送验证码
     */
    private void forgetPassword() {
        // Reuses the account field as the phone number, so the user must type it there before
        // tapping forgot password.
        String phone = mEt_account.getText().toString().trim();
        if (!Util.isMobile(phone)) {
            ToastUtil.toast("请输入正确的手机号码");
        } else {
            Intent intent = new Intent(UIUtils.getContext(), FindCodeActivity.class);
            intent.putExtra("phone", phone);
            startAct(intent);
        }
    }

    private void login() {
        final String phone = mEt_account.getText().toString().trim();
        String pwd = mEt_password.getText().toString().trim();
        // Only emptiness is checked, phone first and then password; the first empty one shows its
        // toast.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toast("请输入手机号码");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.toast("请输入密码");
        } else {
            String rsaPwd = RSAUtils.encrypt(pwd, RSAUtils.PublicKey, "UTF-8");
            // A failed encryption aborts the login, leaving only a debug log.
            if (rsaPwd == null) {
                LogUtils.d(TAG, "rsaPwd == null");
                return;
            }
            map.clear();
            map.put("loginname", phone);
            map.put("password", rsaPwd);
            mOkHttpClientManager.postRequest("http://m.shop.example/apis/login/login.action", map, true)
                    .enqueue(new ZKLCallback(this, mBt_login, progress) {
                        @Override
                        protected void requestSucess(String json) {
                            LogUtils.d(TAG, "login:" + json);
                            // The response is parsed directly as GsonLoginBean.Datas, which holds
                            // the token object and an optional memberInfo.
                            GsonLoginBean.Datas data = new Gson().fromJson(json, GsonLoginBean.Datas.class);
                            // 本地保存加密后的token，使用时用私钥解密
                            SharedPreferencesUtil.saveString("token",
                                    RSAUtils.encrypt(data.token.token, RSAUtils.PublicKey, "UTF-8"));
                            SharedPreferencesUtil.saveString("uid", data.token.uid);
                            // When memberInfo is absent, or its mobile is empty, the phone number
                            // typed on this screen is stored instead.
                            String mobile = data.memberInfo == null ? null : data.memberInfo.mobile;
                            SharedPreferencesUtil.saveString("phone", TextUtils.isEmpty(mobile) ? phone : mobile);
                            // An empty RESULT_OK intent tells the caller that login succeeded.
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    });
        }
    }
}
