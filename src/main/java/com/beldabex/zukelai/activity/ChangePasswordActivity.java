/*
 * Lets the user change their password from a form with the original password and the new one
 * entered twice. Tapping complete checks that the original is filled and that both new entries are
 * filled and equal. It then RSA-encrypts the old and new passwords with RSAUtils and posts them,
 * using the phone stored in shared preferences as the login name. On success it opens
 * ChangePasswordActivity2 and closes itself. onClick relies on the base-activity hooks initParams
 * and initData having set the views and the HTTP client.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

public class ChangePasswordActivity extends ZKLBaseActivity {

    private EditText mOriginalPassword;
    private EditText mNewPassword;
    private EditText mReNewPassword;
    private Button mComplete;
    /**
     * Shared client taken from the application in initData and used only for the change request.
     */
    private OkHttpClientManager mOkHttpClientManager;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void initData() {
        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
    }

    @Override
    protected Object setTitle() {
        return R.string.change_password;
    }

    @Override
    protected void initParams() {
        mOriginalPassword = (EditText) findViewById(R.id.original_password);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mReNewPassword = (EditText) findViewById(R.id.re_new_password);
        mComplete = (Button) findViewById(R.id.complete);
    }

    @Override
    protected void initListener() {
        mComplete.setOnClickListener(this);
    }

    @Override
    protected void initIntent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                http();
                break;
            default:
                break;
        }
        // The base class's onClick runs after the switch for every view, so its handling applies
        // in addition to the complete button's request.
        super.onClick(v);
    }

    private void http() {
        // Disabling first stops repeated taps from sending several requests at once; each
        // validation failure below turns it back on, and a network error does so through
        // returnNormal.
        mComplete.setEnabled(false);

        // trim makes a field of only spaces count as empty, and leading or trailing spaces are not
        // part of the password that is sent.
        String originalPassword = mOriginalPassword.getText().toString().trim();
        String newPassword = mNewPassword.getText().toString().trim();
        String reNewPassword = mReNewPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(originalPassword)) {
            if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(reNewPassword)) {
                // Reached only when both new fields are non-empty; for example "abc1" and "abc2"
                // show the mismatch toast and send nothing.
                if (!newPassword.equals(reNewPassword)) {
                    ToastUtil.toast(getString(R.string.entered_passwords_differ));
                    mComplete.setEnabled(true);
                } else {
                    // The login name is the phone saved under "phone"; if none is stored, the
                    // default empty string is sent.
                    String phone = SharedPreferencesUtil.getString("phone", "");
                    // map comes from the base activity and can hold keys from earlier requests, so
                    // it is cleared before the three fields are added.
                    map.clear();
                    // Both passwords go into the request map RSA-encrypted with
                    // RSAUtils.PublicKey, not as the typed text.
                    String rsaOriginalPassword = RSAUtils.encrypt(originalPassword, RSAUtils.PublicKey, "UTF-8");
                    String rsaNewPassword = RSAUtils.encrypt(newPassword, RSAUtils.PublicKey, "UTF-8");
                    map.put("loginname", phone);
                    map.put("oldpassword", rsaOriginalPassword);
                    map.put("newpassword", rsaNewPassword);

                    mOkHttpClientManager.postRequest("http://m.shop.example/apis/member/changePsw.action", map)
                            .enqueue(new ZKLCallback(ChangePasswordActivity.this
                                    , mComplete, progress) {
                                @Override
                                protected void requestSucess(String json) {
                                    Intent intent = new Intent(ZKLApplication.getContext(), ChangePasswordActivity2.class);
                                    startAct(intent);
                                    // finish removes the form, so pressing back on the next screen
                                    // does not return to it.
                                    finish();
                                }

                                @Override
                                protected void requestError() {
                                    // The base error handling runs first, then the button is
                                    // re-enabled so the user can try again.
                                    super.requestError();
                                    returnNormal();
                                }

                                private void returnNormal() {
                                    // The change is posted through UIUtils.runInMainThread so the
                                    // button is touched on the UI thread whichever thread calls
                                    // requestError.
                                    UIUtils.runInMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mComplete.setEnabled(true);
                                        }
                                    });
                                }
                            });
                }
            } else {
                ToastUtil.toast(getString(R.string.the_new_password_cannot_be_empty));
                mComplete.setEnabled(true);
            }
        } else {
            ToastUtil.toast(getString(R.string.the_original_password_cannot_be_empty));
            mComplete.setEnabled(true);
        }
    }
}
