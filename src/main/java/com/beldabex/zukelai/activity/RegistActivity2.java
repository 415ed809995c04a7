/*
 * Second registration step: it takes the phone number handed over from the previous screen and
 * requests an SMS verification code for it at once. It then runs a 60-second resend countdown and,
 * when the user taps finish, checks the code and password. It RSA-encrypts the password and posts
 * the registration, opening RegistActivity3 on success. Both requests share the `map` field, which
 * is cleared before each one.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.entity.UserDefinedCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.StringUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity2 extends BaseRegistActivity implements View.OnFocusChangeListener {
	private Button mBt_registFinish, mTv_sendMoblieCode;
	private OkHttpClientManager mOkHttpClientManager;
	private EditText mEt_moblieecode, mEt_pwd ;
	private String phone;
	/**
	 * mobileCode holds whether the code field was non-empty at its last focus change; the password
	 * field's focus handler reads it.
	 */
	private boolean mobileCode, pwd;
	private Timer timer;
	/**
	 * Seconds left in the resend countdown; setTimer resets it to 60 for each new countdown.
	 */
	private int time = 60;
	/**
	 * The same parameter map serves the code request and the registration request, so each request
	 * clears it first; LinkedHashMap keeps the insertion order.
	 */
	private Map<String, String> map = new LinkedHashMap<>();

	@Override
	protected void initData() {
		// Phone number passed by the previous step under the extra "phone"; it is sent as "mobile"
		// in both requests.
		phone = getIntent().getStringExtra("phone");
		mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
		mTv_sendMoblieCode = (Button) findViewById(R.id.send_mobliecode);
		mBt_registFinish = (Button) findViewById(R.id.regist_finish);
		// A code is requested as soon as data is initialised, without a tap.
		http();
	}

	private void http() {
		// Both buttons stay disabled while the request runs, so repeated taps cannot start
		// duplicate sends.
		mTv_sendMoblieCode.setEnabled(false);
		mBt_registFinish.setEnabled(false);
		mTv_sendMoblieCode.setBackgroundResource(R.drawable.draw_button_background_normal);
		mTv_sendMoblieCode.setTextColor(UIUtils.getColor(R.color.color_999));
		map.clear();
		map.put("device_id", Util.getDeviceId());
		map.put("app_id", "YOUR_APP_ID");
		map.put("mobile", phone);
		mOkHttpClientManager.post("http://www.shop-app.example/apis/register/sendcode.action",map).enqueue(new UserDefinedCallback(this,mEt_moblieecode,progress){
			@Override
			protected void requestSucess(String json) {
				setTimer();
			}
			@Override
			protected void requestError() {
				// The base error handling runs first, then both buttons are restored so the user
				// can retry.
				super.requestError();
				returnNormal();
			}
			private void returnNormal() {
				UIUtils.runInMainThread(new Runnable() {
					@Override
					public void run() {
						mTv_sendMoblieCode.setEnabled(true);
						mBt_registFinish.setEnabled(true);
						mTv_sendMoblieCode.setBackgroundResource(R.drawable.draw_button_background);
						mTv_sendMoblieCode.setTextColor(UIUtils.getColor(R.color.white));
					}
				});
			}
		});
	}

	private void setTimer() {
		// UserDefinedCallback在OkHttp线程回调，改界面须回到主线程
		UIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// Finish becomes usable once a code has been sent, while the send button stays
				// disabled until the countdown ends.
				mBt_registFinish.setEnabled(true);
			}
		});
		timer = new Timer();
		time = 60;
		// First tick runs immediately, then one every 1000 ms; each tick is posted to the main
		// thread because Timer runs on its own thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				UIUtils.runInMainThread(new Runnable() {
					@Override
					public void run() {
						// Text is set before decrementing, so ticks show 60 down to 0, and on the
						// tick showing 0 time becomes -1, restoring the button after about 60
						// seconds.
						mTv_sendMoblieCode.setText(time + "秒后重发");
						time--;
						if (time < 0) {
							mTv_sendMoblieCode.setEnabled(true);
							mTv_sendMoblieCode.setBackgroundResource(R.drawable.draw_button_background);
							mTv_sendMoblieCode.setTextColor(UIUtils.getColor(R.color.white));
							mTv_sendMoblieCode.setText("发送验证码");
							timer.cancel();
						}
					}
				});
			}
		}, 0, 1000);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_regist_identify);
	}

	@Override
	protected void initView() {
		mEt_moblieecode = (EditText) findViewById(R.id.mobilecode);
		mEt_pwd = (EditText) findViewById(R.id.pwd);
		
		// Caps typing at 20 characters, the same upper bound that registFinish checks.
		mEt_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
	}

	@Override
	protected void setOnListener() {
		mBt_registFinish.setOnClickListener(this);
		mTv_sendMoblieCode.setOnClickListener(this);
		mEt_moblieecode.setOnFocusChangeListener(this);
		mEt_pwd.setOnFocusChangeListener(this);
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

		default:
			break;
		}
		super.onClick(v);
	}

	private void registFinish() {
		String moblieCode = mEt_moblieecode.getText().toString().trim();
		String pwd = mEt_pwd.getText().toString().trim();

		// Encryption happens before validation; a null result is only logged and the user sees no
		// message.
		String rsaPwd = RSAUtils.encrypt(pwd, RSAUtils.PublicKey, "UTF-8");

		if (rsaPwd == null) {
			LogUtils.d("CESHI","rsaPwd == null");
		}else{
			// Length is checked on the trimmed plaintext: 5 characters are rejected, 6 through 20
			// pass.
			if (pwd.length()<6 || pwd.length()>20) {
				LogUtils.d("CESHI",""+rsaPwd.length());
				ToastUtil.toast("请输入6-20长度的字符串");
			}else {
				if (TextUtils.isEmpty(moblieCode)) {
					ToastUtil.toast("验证码不能为空");
				} else {
					map.clear();
					map.put("device_id",Util.getDeviceId());
					map.put("app_id","YOUR_APP_ID");
					map.put("mobile",phone );
					map.put("mobilecode", moblieCode);
					// Only the RSA-encrypted password goes into the request; the plaintext is not
					// sent.
					map.put("password",rsaPwd);
					mOkHttpClientManager.post("https://www.shop-app.example/apis/register/register.action",map).enqueue(new UserDefinedCallback(this,mBt_registFinish,progress){
						@Override
						protected void requestSucess(String json) {
							Intent intent = new Intent(ZKLApplication.getContext(), RegistActivity3.class);
							startActivity(intent);
						}
					});
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// The flag is recomputed on both gaining and losing focus.
		case R.id.mobilecode:
			String code = mEt_moblieecode.getText().toString().trim();
			if (!StringUtils.isEmpty(code)) {
				mobileCode = true;
			} else {
				mobileCode = false;
			}
			break;
		case R.id.pwd:
			// The finish button gets its selected background only here, and nothing here switches
			// it back.
			if (mobileCode) {
				mBt_registFinish.setBackgroundResource(R.drawable.button_select);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null if no code request has succeeded yet.
		if (timer != null) {
			timer.cancel();
		}
	}
}
