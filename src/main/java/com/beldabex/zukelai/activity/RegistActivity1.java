/*
 * Runs the first registration step: the user types a phone number, ticks the agreement box and
 * taps next, which posts the number to a membership-check endpoint. The next button starts
 * unclickable and is enabled by the text-change callback. On tap, the number must pass
 * Util.isMobile and the box must be ticked before the request is sent. A successful response opens
 * RegistActivity2 with the number in the "phone" extra. The HTTP client comes from initData and
 * must be set before http runs.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.entity.UserDefinedCallback;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.Util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注册1
 */

public class RegistActivity1 extends BaseRegistActivity implements TextWatcher {

    private Button mBt_next;
    private EditText mEt_phone;
    private CheckBox mCb_agreement;
    private OkHttpClientManager mOkHttpClientManager;
    /**
     * Request parameters are reused across taps and kept in insertion order by LinkedHashMap.
     */
    private Map<String, String> map = new LinkedHashMap<>();

    @Override
    protected void initData() {
        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_regist_phone);
    }

    @Override
    protected void initView() {
        mBt_next = (Button) findViewById(R.id.next);
        // The button stays unclickable until onTextChanged sees enough input.
        mBt_next.setClickable(false);
        mEt_phone = (EditText) findViewById(R.id.phone);
        mCb_agreement = (CheckBox) findViewById(R.id.agreement);
    }

    @Override
    protected void setOnListener() {
        mBt_next.setOnClickListener(this);
        mEt_phone.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                String phone = mEt_phone.getText().toString().trim();
                // The number is checked before the agreement, so a bad number is reported even if
                // the box is unticked.
                if (!Util.isMobile(phone)) {
                    ToastUtil.toast("请输入正确的手机号码");
                } else if (!mCb_agreement.isChecked()) {
                    ToastUtil.toast("用户协议未选择");
                } else {// 判断是否可以进行注册
                    http(phone);
                    super.onClick(v);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void http(final String phone) {
        {
            // Clearing first drops any parameters left from an earlier tap.
            map.clear();
            map.put("device_id", Util.getDeviceId());
            map.put("app_id", "YOUR_APP_ID");
            map.put("loginname", phone);
            // Only requestSucess is overridden here, so any other outcome is handled by
            // UserDefinedCallback.
            mOkHttpClientManager.post("http://www.shop.example/apis/register/ismember.action", map).enqueue(new UserDefinedCallback(this, mBt_next, progress) {
                @Override
                protected void requestSucess(String json) {
                    Intent intent = new Intent(ZKLApplication.getContext(), RegistActivity2.class);
                    // Passes the final phone parameter, captured by the anonymous callback, to the
                    // next step.
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The trimmed text must be longer than five characters: "12345" leaves the button
        // unchanged, while "123456" enables it.
        if (mEt_phone.getText().toString().trim().length() > 5) {
            mBt_next.setBackgroundResource(R.drawable.button_select);
            mBt_next.setClickable(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
