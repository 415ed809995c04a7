/*
 * Second step of changing the bound mobile number. The user types the new number, asks for a code
 * to be texted to it, then submits the number and code together; on success the third step opens
 * and this screen finishes. Requests share the base class map, cleared before each one. After a
 * code is sent, the send button stays disabled through a 60-second countdown driven by a Timer
 * whose ticks run on the main thread.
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
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改绑定手机号
 */
public class ModifiedMobilePhoneNumber2 extends ZKLBaseActivity {
    private OkHttpClientManager mOkHttpClientManager;
    private TextView mTv_sendMoblieCode;
    private EditText mEt_moblieecode;
    private Button mBt_registFinish;
    private TextView mEt_mobile;
    private Timer timer;
    /**
     * Holds 0 until setTimer sets it to 60 for a countdown.
     */
    private int time;
    private String newPhone;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_modified_mobile_phone_number2);
    }

    @Override
    protected void initData() {
        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
    }

    @Override
    protected Object setTitle() {
        return R.string.modify_the_binding_mobile_phone;
    }

    @Override
    protected void initParams() {
        mEt_mobile = (EditText) this.findViewById(R.id.mobile);
        mEt_moblieecode = (EditText) this.findViewById(R.id.mobilecode);
        mTv_sendMoblieCode = (TextView) this.findViewById(R.id.send_mobliecode);
        mBt_registFinish = (Button) this.findViewById(R.id.regist_finish);
    }

    @Override
    protected void initListener() {
        mTv_sendMoblieCode.setOnClickListener(this);
        mBt_registFinish.setOnClickListener(this);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_mobliecode:
                http();
                break;
            case R.id.regist_finish:
                registFinish();
                break;
        }
        // Every click is passed to the base class after the switch.
        super.onClick(v);
    }

    /**
     * 发送手机验证码
     */
    private void http() {
        // Disabled up front so repeated taps cannot send twice. An empty number re-enables it at
        // once, a failed request re-enables it through returnNormal, and a success leaves it to
        // the countdown.
        mTv_sendMoblieCode.setEnabled(false);
        // Stored in the field, but registFinish reads the box again, so the number submitted is
        // whatever the box holds at that time.
        newPhone = mEt_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.toast("请输入手机号码");
            mTv_sendMoblieCode.setEnabled(true);
        } else {
            map.clear();
            map.put("newmobile", newPhone);
            mOkHttpClientManager.postRequest("https://m.shop.example/apis/member/sendMsgNewMobile.action", map)
                    .enqueue(new ZKLCallback(this, mTv_sendMoblieCode, progress) {

                        @Override
                        protected void requestSucess(String json) {
                            setTimer();
                        }

                        @Override
                        protected void requestError() {
                            super.requestError();
                            returnNormal();
                        }

                        private void returnNormal() {
                            UIUtils.runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTv_sendMoblieCode.setEnabled(true);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 提交新手机号和验证码
     */
    private void registFinish() {
        // Checks the number first, then the code. If either is empty, it shows its own toast and
        // nothing is sent.
        String moblieCode = mEt_moblieecode.getText().toString().trim();
        newPhone = mEt_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.toast("请输入手机号码");
        } else if (TextUtils.isEmpty(moblieCode)) {
            ToastUtil.toast("请输入验证码");
        } else {
            map.clear();
            // Unlike the first step, this request carries both the new number and the code.
            map.put("newmobile", newPhone);
            map.put("mobilecode", moblieCode);
            mOkHttpClientManager.postRequest("https://m.shop.example/apis/member/mobileTwo.action", map)
                    .enqueue(new ZKLCallback(this, mBt_registFinish, progress) {

                        @Override
                        protected void requestSucess(String json) {
                            Intent intent = new Intent(ZKLApplication.getContext(), ModifiedMobilePhoneNumber3.class);
                            startAct(intent);
                            finish();
                        }
                    });
        }
    }

    private void setTimer() {
        time = 60;
        timer = new Timer();
        // Fires every 1000 ms from the start. The first tick shows 60; the 61st shows 0, takes
        // time to -1 and re-enables the button with the 发送验证码 label. Unlike the first step, it
        // does not reset the background or text colour.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mTv_sendMoblieCode.setText(time + "秒后重发");
                        mTv_sendMoblieCode.setEnabled(false);
                        time--;
                        if (time < 0) {
                            mTv_sendMoblieCode.setEnabled(true);
                            mTv_sendMoblieCode.setText("发送验证码");
                            timer.cancel();
                        }
                    }
                });

            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent. Otherwise, cancelling stops ticks from posting updates
        // after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
