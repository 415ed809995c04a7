/*
 * Wraps an OkHttp callback for backend calls whose JSON reply carries a "code" and an optional
 * "data" field. Building the callback disables the given view and shows the progress dialog on the
 * UI thread. onFailure or onResponse then removes the call from the application's client manager
 * and restores that UI state. onResponse maps each code to a success callback, a toast, or
 * requestError. requestSucess and requestFail run on the main thread, while requestError runs on
 * the OkHttp callback thread. Some codes also clear the stored login token.
 */
package com.beldabex.zukelai.entity;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 :　处理okhttp
 */
public abstract class ZKLCallback implements Callback {
	private static final String TAG = "ZKLCallback";

	private Activity activity;
	private Dialog progress;
	private View view;

	public ZKLCallback(Activity activity, Dialog progress) {
		this(activity, null, progress);
	}

	public ZKLCallback(Activity activity, View view, Dialog progress) {
		this.activity = activity;
		this.progress = progress;
		this.view = view;
		// Because the constructor triggers beforeHttp, the callback should be created just before
		// the request is enqueued.
		beforeHttp();
	}


	@Override
	public void onFailure(Call call, IOException e) {
		// Cleanup comes first, so the dialog closes and the view is re-enabled whatever the
		// outcome.
		removeCall(call);
		afterHttp();
		LogUtils.d(TAG, e.toString());
		UIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				requestFail();
			}
		});
	}


	protected void removeCall(Call call) {
		ZKLApplication.getOkHttpClientManager().removeCall(call);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		removeCall(call);
		afterHttp();
		// The body is read once into a string; OkHttp bodies cannot be read a second time.
		String json = response.body().string();
		LogUtils.d(TAG, json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A body that is not JSON, or that has no "code", throws JSONException and ends in the
			// catch below.
			String code = jsonObject.getString("code");
			if(jsonObject.has("data")){
				// When "data" exists, callbacks receive only that field as a string; otherwise
				// they receive the whole body.
				json = jsonObject.getString("data");
			}
			if (TextUtils.equals(code, "A00000")) {
				requestSuccess(json);
			} else if (TextUtils.equals("A00001", code)) {
				ToastUtil.toast("请先登陆");
				// A00001 clears both token and uid, while LR0005 clears only the token.
				SharedPreferencesUtil.saveString("token", null);
                SharedPreferencesUtil.saveString("uid", null);
				requestError();
			} else if (TextUtils.equals("LR0005",code)) {
				ToastUtil.toast("用户不存在");
				SharedPreferencesUtil.saveString("token", null);
				requestError();
			} else if (TextUtils.equals(code, "PSW001")) {
				ToastUtil.toast("原始密码不正确");
				requestError();
			} else if (TextUtils.equals(code, "LR0006")) {
				ToastUtil.toast("信息不完善");
				requestError();
			} else if (TextUtils.equals("LR0003", code)) {
				// LR0003 is treated as success after showing its toast.
				ToastUtil.toast("短信发送成功，请注意查收！");
				requestSuccess(json);
			} else if (TextUtils.equals("LR0011", code)) {
				ToastUtil.toast("短信验证码已过期，请重新获取验证码！");
				requestError();
			} else if (TextUtils.equals("LR0010", code)) {
				ToastUtil.toast("短信验证码错误！");
				requestError();
			} else if (TextUtils.equals("LR0009", code)) {
				ToastUtil.toast("账号未激活，请重新注册，激活账号");
				requestError();
			} else if (TextUtils.equals("LR0008", code)) {
				ToastUtil.toast("用户名或密码错误！");
				requestError();
			} else if (TextUtils.equals("LR0007", code)) {
				ToastUtil.toast("图片验证码不正确！");
				requestError();
			} else if (TextUtils.equals("LR0004", code)) {
				ToastUtil.toast("短信发送失败，请稍后重试！");
				requestError();
			} else if (TextUtils.equals(code, "P00400")) {
                // P00400 shows the server's msg but calls neither requestSuccess nor requestError,
                // so subclasses get no callback.
                ToastUtil.toast(jsonObject.getString("msg"));
            } else if (TextUtils.equals("LR0001", code)) {
				ToastUtil.toast("该用已注册！");
				requestError();
			} else if (TextUtils.equals("LR0002", code)) {
				ToastUtil.toast("手机号为空，短信发送失败！");
				requestError();
			} else if (TextUtils.equals("ID0001", code)) {
				ToastUtil.toast("身份证格式不对");
				requestError();
			} else if (TextUtils.equals("P00411", code)) {
				ToastUtil.toast("每天获取验证码次数不得大于4次");
				requestError();
			} else if (TextUtils.equals("IN0003", code)) {
				ToastUtil.toast("新增发票抬头操作失败");
				requestError();
			} else if (TextUtils.equals("IN0004", code)) {
				// IN0004 succeeds with no toast.
				requestSuccess(json);
            } else {
				// Any code not listed above gets the generic prompt and requestError.
				ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
				LogUtils.d(TAG, "未知问题");
				requestError();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
			requestError();
		}
	}

	/**
	 * 请求失败
	 */
	protected void requestError() {
	}

	/**
	 * 请求成功回调
	 *
	 * @param json
	 */
	private void requestSuccess(final String json) {
		// This posts to the main thread so that subclass implementations of requestSucess can
		// touch views.
		UIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				requestSucess(json);
			}
		});
	}


	/**
	 * Default network-failure handling shows the generic prompt; subclasses may override it.
	 */
	protected void requestFail() {
		ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
	}

	/**
	 * 请求成功回调
	 *
	 * @param json
	 */
	protected abstract void requestSucess(String json);

	/**
	 * Does nothing without an activity. The dialog is shown only while the activity is not
	 * finishing.
	 */
	protected void beforeHttp() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (view != null) {
						view.setEnabled(false);
					}

					if (progress != null && !activity.isFinishing()) {
						progress.show();
					}
				}
			});
		}
	}

	/**
	 * Undoes beforeHttp: it re-enables the view and dismisses the dialog under the same activity
	 * checks.
	 */
	protected void afterHttp() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (view != null) {
						view.setEnabled(true);
					}

					if (progress != null && !activity.isFinishing()) {
						progress.dismiss();
					}
				}
			});
		}
	}

}
