/*
 * Binds an OkHttp request to the screen that issued it. The constructor immediately disables the
 * given view and shows the progress dialog, so it belongs on the UI thread when the request
 * starts. Both outcomes first call afterHttp, which re-enables the view and dismisses the dialog
 * on the UI thread. A response body is read as a JSON envelope whose "code" decides one of three
 * results: the success hook, a toast plus requestError, or a toast alone. Network failures go to
 * requestFail.
 */
package com.beldabex.zukelai.entity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：okhttp自定义回调
 */

public abstract class UserDefinedCallback implements Callback {
    /**
     * Needed for runOnUiThread; when null, afterHttp does nothing, so the view stays disabled and
     * the dialog stays shown.
     */
    private Activity activity;
    private ProgressDialog progress;
    private View view;

    public UserDefinedCallback(Activity activity, ProgressDialog progress) {
        this(activity, null, progress);
    }

    public UserDefinedCallback(Activity activity, View view, ProgressDialog progress) {
        this.activity = activity;
        this.progress = progress;
        this.view = view;
        // Keeps the trigger disabled while the request is pending, so repeated taps cannot send it
        // again.
        if (this.view != null) {
            this.view.setEnabled(false);
        }
        if (this.progress != null) {
            this.progress.show();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // After cleanup the user gets a generic network prompt. Only requestFail runs here, never
        // requestError.
        afterHttp();
        ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
        LogUtils.d("CESHI", e.toString());
        requestFail();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Cleanup runs before the body is parsed, so the UI is restored even when parsing throws.
        afterHttp();
        String json = response.body().string();
        LogUtils.d("CESHI", json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A body without "code", or one that is not JSON, throws JSONException, which ends in
            // requestError.
            String code = jsonObject.getString("code");
            // When "data" exists, only its string form is passed on; for example,
            // {"code":"A00000","data":{"id":5}} yields {"id":5}. Otherwise the whole body is
            // passed.
            if (jsonObject.has("data"))
                json = jsonObject.getString("data");
            // Both A00000 and LR0003 count as success and reach requestSucess.
            if (TextUtils.equals(code, "A00000")) {
                requestSucess(json);
                return;
            } else if (TextUtils.equals("A00001", code)) {
                ToastUtil.toast("请先登陆");
                requestError();
                return;
            } else if (TextUtils.equals("LR0005", code)) {
                ToastUtil.toast("用户不存在");
                requestError();
                return;
            } else if (TextUtils.equals(code, "PSW001")) {
                ToastUtil.toast("原始密码不正确");
                requestError();
                return;
            } else if (TextUtils.equals(code, "LR0006")) {
                ToastUtil.toast("信息不完善");
                requestError();
                return;
            } else if (TextUtils.equals("LR0003", code)) {
                requestSucess(json);
                return;
            } else if (TextUtils.equals("LR0011", code)) {
                ToastUtil.toast("短信验证码已过期，请重新获取验证码！");
                requestError();
                return;
            } else if (TextUtils.equals("LR0010", code)) {
                ToastUtil.toast("信验证码错误！");
                requestError();
                return;
            } else if (TextUtils.equals("LR0009", code)) {
                ToastUtil.toast("账号未激活，请重新注册，激活账号");
                requestError();
                return;
            } else if (TextUtils.equals("LR0008", code)) {
                ToastUtil.toast("用户名或密码错误！");
                requestError();
                return;
            } else if (TextUtils.equals("LR0007", code)) {
                ToastUtil.toast("图片验证码不正确！");
                requestError();
                return;
            } else if (TextUtils.equals("LR0004", code)) {
                ToastUtil.toast("短信发送失败，请稍后重试！");
                requestError();
                return;
            } else if (TextUtils.equals(code, "P00400")) {
                // For P00400 the server's own "msg" is shown. For this code and the ones down to
                // P00411, only a toast appears and neither hook is called.
                ToastUtil.toast(jsonObject.getString("msg"));
                return;
            } else if (TextUtils.equals("LR0001", code)) {
                ToastUtil.toast("该用已注册！");
                return;
            } else if (TextUtils.equals("LR0002", code)) {
                ToastUtil.toast("手机号为空，短信发送失败！");
                return;
            } else if (TextUtils.equals("ID0001", code)) {
                ToastUtil.toast("身份证格式不对");
                return;
            } else if (TextUtils.equals("P00411", code)) {
                ToastUtil.toast("每天获取验证码次数不得大于4次");
                return;
            } else {
                // Unrecognised codes are logged and reported through requestError without a toast.
                LogUtils.d("CESHI", "未知问题");
                requestError();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            requestError();
        }

    }

    /**
     * Runs on the thread where OkHttp delivers the response; it is not moved to the UI thread
     * here.
     */
    protected abstract void requestSucess(String result);

    /**
     * 服务器返回error状态或者未知状态
     */
    protected void requestError() {
    }

    /**
     * 请求失败   比如没网
     */
    protected void requestFail() {
    }

    /**
     * 不管请求后 什么状态 都会执行这个方法
     */
    protected void afterHttp() {
        // Posts the UI restore to the main thread, because OkHttp callbacks may arrive on a
        // background thread.
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null)
                        view.setEnabled(true);

                    // Once the activity is finishing, dismissing its dialog is skipped.
                    if (progress != null && !activity.isFinishing())
                        progress.dismiss();
                }
            });
    }
}
