/*
 * First step of changing the bound mobile number. It reads the saved number, shows it masked in
 * red and at once asks the server to text a code to it. The user types the code and submits it; on
 * success the second step opens and this screen finishes. Both requests reuse the base class map,
 * cleared before each one, and the send button stays disabled while a request or the 60-second
 * resend countdown runs.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.Html;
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
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改绑定的手机号码
 */
public class ModifiedMobilePhoneNumber extends ZKLBaseActivity {
    private OkHttpClientManager mOkHttpClientManager;
    private TextView mTv_sendMoblieCode;
    private EditText mEt_moblieecode;
    private Button mBt_registFinish;
    private TextView mMobileTextView;
    private String phone;//绑定的手机
    private Timer timer;
    /**
     * Seconds left in the resend countdown; setTimer resets it to 60 before each run.
     */
    private int time = 60;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_modified_mobile_phone_number);
    }

    @Override
    protected void initData() {
        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
        // Read once here. With no saved number, the hint text is left as laid out.
        phone = SharedPreferencesUtil.getString("phone", null);
        if (phone != null) {
            String firstPart = getResources().getString(R.string.verification_code_has_been_sent_to_1);
            String secondPart = getResources().getString(R.string.verification_code_has_been_sent_to_2);
            StringBuffer stringBuffer = new StringBuffer();
            // Builds HTML so that Html.fromHtml draws the masked number between the two resource
            // strings in red.
            stringBuffer.append(firstPart).append("<font color=\"#ff0000\"> ").append(Util.hideSomeMobilePhoneNumber(phone)).append(" </font>").append(secondPart);
            mMobileTextView.setText(Html.fromHtml(stringBuffer.toString()));
        }
        http();
    }


    @Override
    protected Object setTitle() {
        return R.string.modify_the_binding_mobile_phone;
    }

    @Override
    protected void initParams() {
        mMobileTextView = (TextView) this.findViewById(R.id.mobile_textview);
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
        // Every click, including these two, is passed on to the base class afterwards.
        super.onClick(v);
    }

    /**
     * 发送手机验证码
     */
    private void http() {
        // Disabled before sending so repeated taps cannot start a second request. On success the
        // countdown takes over the button; on failure returnNormal re-enables it.
        mTv_sendMoblieCode.setEnabled(false);
        map.clear();
        map.put("mobile", phone);
        mOkHttpClientManager.postRequest("https://m.shop.example/apis/member/sendMsg.action", map)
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
                        // The view is changed through UIUtils.runInMainThread, because views may
                        // only be touched on the main thread.
                        UIUtils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv_sendMoblieCode.setEnabled(true);
                            }
                        });
                    }
                });
    }

    /**
     * 提交验证码，验证通过后进入下一步
     */
    private void registFinish() {
        String moblieCode = mEt_moblieecode.getText().toString().trim();
        // An empty or all-space code stops here with a toast, and nothing is sent.
        if (TextUtils.isEmpty(moblieCode)) {
            ToastUtil.toast("请输入验证码");
            return;
        }
        map.clear();
        // Only the code is sent; the number it was texted to is not part of this request.
        map.put("mobilecode", moblieCode);
        mOkHttpClientManager.postRequest("https://m.shop.example/apis/member/mobileOne.action", map)
                .enqueue(new ZKLCallback(this, mBt_registFinish, progress) {

                    @Override
                    protected void requestSucess(String json) {
                        Intent intent = new Intent(ZKLApplication.getContext(), ModifiedMobilePhoneNumber2.class);
                        startAct(intent);
                        finish();
                    }
                });
    }

    private void setTimer() {
        time = 60;
        timer = new Timer();
        // Ticks every 1000 ms starting at once, and each tick does its work on the main thread.
        // Tick one shows 60 and drops time to 59. Tick 61 shows 0, drops time to -1 and restores
        // the button, so the wait is about 60 seconds.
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
                            // Resets the background, the white text, the enabled state and the
                            // 发送验证码 label before the timer is cancelled.
                            mTv_sendMoblieCode.setBackgroundResource(R.drawable.draw_button_background);
                            mTv_sendMoblieCode.setTextColor(UIUtils.getColor(R.color.white));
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
        // Cancelling here stops ticks that would otherwise keep updating the view after the screen
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
