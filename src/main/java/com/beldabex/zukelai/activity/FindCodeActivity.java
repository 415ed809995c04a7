/*
 * Second step of password recovery. It shows the masked phone from the "phone" extra and sends an
 * SMS code to it as soon as data is set up, and again each time the send label is tapped. After
 * each successful send it counts down 60 seconds on the label. Next posts the entered code and, on
 * success, opens FindNewPWDActivity with the phone. Both requests use the same map, so the code
 * check reuses the device, app and mobile entries from the send step.
 */
package com.beldabex.zukelai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.BaseFindPasswordActivity;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FindCodeActivity extends BaseFindPasswordActivity implements View.OnFocusChangeListener {
    private static final String TAG = "FindCodeActivity";
    private TextView mTv_sendCode;
    private TextView mTv_phone;
    private EditText mEt_msgCode;
    private Button mNext;

    private String phone;
    private OkHttpClientManager mOkHttpClientManager;
    /**
     * Seconds left in the countdown; reset to 60 each time setTimer starts.
     */
    private int time = 60;
    private Timer timer;
    /**
     * LinkedHashMap keeps the request parameters in the order they were put.
     */
    private Map<String, String> map = new LinkedHashMap<String, String>();

    @Override
    protected void initData() {
        if (phone != null) {
            String firstPart = getResources().getString(R.string.verification_code_has_been_sent_to_1);
            String secondPart = getResources().getString(R.string.verification_code_has_been_sent_to_2);
            StringBuffer sb = new StringBuffer();
            // Wraps the masked number in a red font tag so Html.fromHtml shows it coloured between
            // the two string resources.
            sb.append(firstPart)
                    .append("<font color=\"#ff0000\"> ").append(Util.hideSomeMobilePhoneNumber(phone)).append(" </font>")
                    .append(secondPart);
            mTv_phone.setText(Html.fromHtml(sb.toString()));
        }

        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
        map.put("device_id", Util.getDeviceId());
        map.put("app_id", "YOUR_APP_ID");
        map.put("mobile", phone);
        // The first code is sent automatically when the screen opens.
        http();
    }

    private void http() {
        mTv_sendCode.setTextColor(UIUtils.getColor(R.color.color_999));
        mOkHttpClientManager.post("http://m.shop.example/apis/findpsw/sendMessage.action", map)
                .enqueue(new ZKLCallback(this, mTv_sendCode, progress) {
                    @Override
                    protected void requestSucess(String json) {
                        LogUtils.d(TAG, "findped1:" + json);
                        // The countdown starts only after the server reports a successful send.
                        setTimer();
                    }

                    @Override
                    protected void requestFail() {
                        // On failure or error the label is re-enabled on the main thread so the
                        // user can ask for a code again.
                        returnNormal();
                        super.requestFail();
                    }

                    @Override
                    protected void requestError() {
                        returnNormal();
                        super.requestError();
                    }

                    private void returnNormal() {
                        UIUtils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv_sendCode.setEnabled(true);
                            }
                        });
                    }
                });
    }

    private void setTimer() {
        timer = new Timer();
        time = 60;
        // Fires at once and then every 1000 ms. Each tick is posted to the main thread because a
        // TimerTask runs on the Timer's own background thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the count and then decrements it: ticks show 60 down to 0, then
                        // time becomes -1, so the label is restored and the timer cancelled after
                        // 61 ticks.
                        mTv_sendCode.setText(time + "秒后重发");
                        mTv_sendCode.setEnabled(false);
                        time--;
                        if (time < 0) {
                            mTv_sendCode.setEnabled(true);
                            mTv_sendCode.setText("发送验证码");
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_find_password_identify);
    }

    @Override
    protected void initParams() {
        mTv_sendCode = (TextView) findViewById(R.id.send_mobliecode);
        mTv_phone = (TextView) findViewById(R.id.mobile_textview);
        mEt_msgCode = (EditText) findViewById(R.id.mobilecode);
        mNext = (Button) findViewById(R.id.next);
    }

    @Override
    protected void initListener() {
        mNext.setOnClickListener(this);
        mTv_sendCode.setOnClickListener(this);
        mEt_msgCode.setOnFocusChangeListener(this);
    }

    @Override
    protected void initIntent() {
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_mobliecode:
                http();
                break;
            case R.id.next:
                next();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void next() {
        String code = mEt_msgCode.getText().toString().trim();
        // An empty code only shows a toast; nothing is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.toast("请输入验证码");
        } else {
            // Added to the same map, so this request carries device_id, app_id, mobile and
            // mobilecode in that order; pressing next again replaces the mobilecode value without
            // changing the order.
            map.put("mobilecode", code);
            mOkHttpClientManager.post("http://m.shop.example/apis/findpsw/pswTwo.action", map)
                    .enqueue(new FindPWD1Callback(this, mNext, progress));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on the code field, gained or lost, sets the next button's background to
        // the button_select drawable.
        mNext.setBackgroundDrawable(UIUtils.getDrawable(R.drawable.button_select));
    }

    /**
     * Handles a successful code check by passing the phone on to the new-password screen; this
     * activity is not finished, so back returns to it.
     */
    private class FindPWD1Callback extends ZKLCallback {
        public FindPWD1Callback(Activity activity, View view, Dialog progress) {
            super(activity, view, progress);
        }

        @Override
        protected void requestSucess(String json) {
            LogUtils.d(TAG, "find11" + json);
            Intent intent = new Intent(ZKLApplication.getContext(), FindNewPWDActivity.class);
            intent.putExtra("phone", phone);
            startAct(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null if no send ever succeeded; cancelling it stops ticks from updating views
        // after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
