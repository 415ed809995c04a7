/*
 * Final screen of the phone-rebinding flow. After the base class hooks bind the number label and
 * the done button, initData posts an emptied parameter map to the member-info endpoint. The
 * callback then saves the returned mobile under the "phone" preference and shows a partly hidden
 * copy of it. Pressing done finishes the activity.
 */
package com.beldabex.zukelai.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.Member;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.Util;
import com.google.gson.Gson;

/**
 * 修改绑定手机号成功
 */
public class ModifiedMobilePhoneNumber3 extends ZKLBaseActivity {
    private static final String TAG = "ModifiedMobilePhoneNumber3";
    private TextView mTv_newPhone;
    private Button mBt_complete;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_modified_mobile_phone_number3);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected Object setTitle() {
        return R.string.modify_the_binding_mobile_phone;
    }

    @Override
    protected void initParams() {
        mTv_newPhone = (TextView) findViewById(R.id.new_phone);
        mBt_complete = (Button) findViewById(R.id.complete);
    }

    @Override
    protected void initListener() {
        mBt_complete.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 从用户信息中取得新绑定的手机号并保存
        map.clear();
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.shop.example/apis/member/getMemberInfo.action", map)
                .enqueue(new ZKLCallback(this, progress) {
                    @Override
                    protected void requestSucess(String json) {
                        LogUtils.d(TAG, json);
                        Member member = new Gson().fromJson(json, Member.class);
                        // Overwrites the stored "phone" value, so it now holds the newly bound
                        // number that the server returned rather than the number saved before
                        // rebinding.
                        SharedPreferencesUtil.saveString("phone", member.mobile);
                        mTv_newPhone.setText("已绑定手机：" + Util.hideSomeMobilePhoneNumber(member.mobile));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                finish();
                break;
            default:
                break;
        }
        // super.onClick runs after the switch, so the base class still receives every click,
        // including the one on the done button.
        super.onClick(v);
    }
}
