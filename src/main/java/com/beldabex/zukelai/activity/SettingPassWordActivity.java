/*
 * Screen for binding a phone number and setting a password. On data init it loads an image
 * captcha. A phone plus a 4-character captcha requests an SMS code, and success starts a 60-second
 * countdown on the send button and enables the finish button. Finish validates all inputs,
 * RSA-encrypts the password and posts them; on success a dialog either opens the main screen or
 * closes this one. The intent extra "model" selects the mode. Mode 1 is the default: it offers
 * skip, hides the back control and swallows the back key. Mode 2 shows back and hides skip.
 */
package com.beldabex.zukelai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.dialog.UserAgreement;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SettingPassWordActivity extends ZKLBaseActivity {

	private OkHttpClientManager mOkHttpClientManager;
	private EditText mEt_phone,mEt_identifyingCode,mEt_pwd,mEt_mobilecode;
	private ImageView mIv_verificationcode;
	private Button mBt_sendMoblieCode,mBt_success;
	private Timer timer;
	/**
	 * Seconds left in the resend countdown; reset to 60 each time setTimer starts.
	 */
	private int time = 60;
	private CheckBox mCb_agree;
	private TextView mTv_usergree,mTv_ignore;
	/**
	 * 1 or 2 as read in initIntent; other values leave the skip and back views as the layout sets
	 * them.
	 */
	private int model;
	@Override
	protected Object setTitle() {
		return R.string.prompt_me_settingpwd;
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_setting_pass_word);
	}

	@Override
	protected void initData() {
			mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
			getVerificationCode();
	}

	@Override
	protected void initParams() {
		mEt_phone = (EditText)findViewById(R.id.setting_phone);
		mEt_mobilecode = (EditText)findViewById(R.id.setting_mobilecode);
		mEt_pwd= (EditText)findViewById(R.id.setting_pwd);
		mEt_identifyingCode = (EditText)findViewById(R.id.setting_identifying_code);
		mBt_sendMoblieCode = (Button)findViewById(R.id.send_setting_mobliecode);
		mBt_success = (Button)findViewById(R.id.setting_success);
		mIv_verificationcode = (ImageView)findViewById(R.id.setting_verificationcode);
		mCb_agree = (CheckBox)findViewById(R.id.setting_agreement);
		mTv_usergree = (TextView)findViewById(R.id.setting_user_agreement);
		mTv_ignore = (TextView)findViewById(R.id.ignore_setting);
		if(model == 2) {
			mTv_ignore.setVisibility(View.INVISIBLE);
		}else if(model == 1){
			mTv_ignore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener() {
		mBt_sendMoblieCode.setOnClickListener(this);
		mBt_success.setOnClickListener(this);
		mIv_verificationcode.setOnClickListener(this);
		mTv_usergree.setOnClickListener(this);
		mTv_ignore.setOnClickListener(this);
	}
	
	@Override
	protected void initIntent() {
		//获取传递过来的数据
		model = getIntent().getIntExtra("model", 1);
	}

	@Override
	protected void setBt() {
		// The inherited title-bar button is not used on this screen.
		button.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void setBack(LinearLayout linearLayout) {
		if(model == 1) {
			linearLayout.setVisibility(View.INVISIBLE);
		}else if(model == 2) {
			linearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mode 1 the back key is consumed, so the screen is left only by skip or the success
		// dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK && model == 1) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Without braces the if guards only the super call: base click handling runs only in mode
		// 2, while the switch runs in every mode.
		if(model == 2) 
		super.onClick(v);
		switch(v.getId()) {
		case R.id.setting_verificationcode:
			//刷新验证码
			getVerificationCode();
			break;
		case R.id.send_setting_mobliecode:
			//发送验证码
				sendMoblieCode();
			break;
		case R.id.setting_user_agreement:
			//显示用户协议
			showUserAgreement();
			break;
		case R.id.setting_success:
			//完成设置
			settingSuccess();
			break;
		case R.id.ignore_setting:
			//跳过设置
			ignoeSetting();
			break;
		}
	}
	
	
	/**
	 * 展示用户协议
	 */
	private void showUserAgreement() {
		new UserAgreement(SettingPassWordActivity.this, R.layout.dialog_regist1_agreement);
	}
	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		mOkHttpClientManager
			.post(
				"http://m.shop.example/apis/captcha/createcaptcha.action"
			)
		.enqueue(new Callback() {
			// Both are fields of this callback instance, so each captcha request starts with both
			// null.
			InputStream is = null;
			Bitmap bitmap = null;
			@Override
			public void onResponse(Call call, Response response) {
				try {
					if(bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
					is = response.body().byteStream();
					// decodeStream returns null for a body that is not an image; the view is then
					// given a null bitmap.
					bitmap = BitmapFactory.decodeStream(is);
					UIUtils.runInMainThread(new Runnable() {
						
						@Override
						public void run() {
							mIv_verificationcode.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// Runs whether decoding succeeded or threw, so the response stream is always
					// closed.
					if(is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						is = null;
					}
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.toast(R.string.toast_verification_code);
			}
		});
	}

	/**
	 * 发送手机验证码
	 */
	private void sendMoblieCode() {
		final String phone = mEt_phone.getText().toString().trim();
		final String code = mEt_identifyingCode.getText().toString().trim();
		// Phone is checked first. The trimmed captcha must be exactly 4 characters: "ab12" passes,
		// "ab1" gets the error toast.
		if(!Util.isMobile(phone)) {
			ToastUtil.toast("请输入正确的手机号码");
		}else {
			LogUtils.d("CESHI", ""+code.length());
			if(!TextUtils.isEmpty(code) && code.length() == 4){
				map.clear();
				map.put("mobile"	, phone);
				map.put("captcha"	, code);
				// Both buttons stay disabled while the request is in flight. Success re-enables
				// finish through setTimer; failure or error re-enables both through returnNormal.
				UIUtils.runInMainThread(new Runnable() {
					
					@Override
					public void run() {
						mBt_sendMoblieCode.setEnabled(false);
						mBt_success.setEnabled(false);
					}
				});
				mOkHttpClientManager
					.postRequest(
						"http://m.shop.example/apis/member/sendnewmobile.action"
						, map)
				.enqueue(new ZKLCallback(this,mBt_sendMoblieCode,progress) {
					
					@Override
					protected void requestSucess(String json) {
						setTimer();
					}
					
					@Override
					protected void requestFail() {
						returnNormal();
						// Buttons are restored before the base failure handling runs.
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
								mBt_sendMoblieCode.setEnabled(true);
								mBt_success.setEnabled(true);
							}
						});
					}
				});
			}else {
				ToastUtil.toast("请输入正确的验证码");
			}
		}
	}

	/**
	 * 倒计时
	 */
	private void setTimer() {
		//验证码发送之后才能够进行完成操作；
			UIUtils.runInMainThread(new Runnable() {
				
				@Override
				public void run() {
					// Finish is allowed only after a code has been sent successfully.
					mBt_success.setEnabled(true);
				}
			});
		timer = new Timer();
		time = 60;
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// The first tick runs at once, then one runs every 1000 ms. Each shows time, then
				// decrements it. The 60th tick shows 1 and brings time to 0, which restores the
				// label, re-enables the button and cancels the timer.
				UIUtils.runInMainThread(new Runnable() {
					
					@Override
					public void run() {
						mBt_sendMoblieCode.setText(time+"秒后重发");
						mBt_sendMoblieCode.setEnabled(false);
						time --;
						if(time == 0){
							mBt_sendMoblieCode.setEnabled(true);
							mBt_sendMoblieCode.setText("发送验证码");
							timer.cancel();
						}
					}
				});
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}
	/*
	 * 完成设置
	 */
	private void settingSuccess() {
		final String phone = mEt_phone.getText().toString().trim();
		final String code = mEt_identifyingCode.getText().toString().trim();
		final String pwd = mEt_pwd.getText().toString().trim();
		String mobileCode = mEt_mobilecode.getText().toString().trim();
		// Encrypted before validation; check turns a null result into a silent failure that is
		// only logged.
		String rsaPwd = RSAUtils.encrypt(pwd,RSAUtils.PublicKey,"UTF-8");
		// check returns true on error, so the request is sent only when every rule passed.
		if(!check(phone,code,pwd,mobileCode,rsaPwd)) {
			map.clear();
			map.put("mobile"	, phone);
			map.put("captcha"	, code);
			map.put("vcode"		, mobileCode);
			map.put("password"	, rsaPwd);
			mOkHttpClientManager
				.postRequest(
					"http://m.shop.example/apis/member/setPsw.action"
					, map)
			.enqueue(new ZKLCallback(this,mBt_success,progress) {
				
				@Override
				protected void requestSucess(String json) {
					// Stops any running countdown before the dialog reports 100 awarded points.
					if (timer != null) {
						timer.cancel();
					}
					showUIDialog(100);
				}
			});
		}
	}
	
	private boolean check(final String phone,final String code,String pwd,String mobileCode,String rsaPwd) {
		// Starts as an error and is cleared only in the innermost branch. Checks run in order:
		// phone, 4-character captcha, 6-character SMS code, non-null cipher, password length 6 to
		// 20 inclusive, then the agreement box. Each failure toasts except the null cipher, which
		// only logs.
		boolean isError = true;
		if(!Util.isMobile(phone)) {
			ToastUtil.toast("请输入正确的手机号码");
		}else {
			if(!TextUtils.isEmpty(code) && code.length() == 4){
				if(TextUtils.isEmpty(mobileCode) || mobileCode.length() != 6) {
					ToastUtil.toast("请输入正确的短信验证码");
				}else {
					if(rsaPwd == null) {
						LogUtils.d("CESHI", "rsaPwd == null");
					}else {
						//请输入6-20个字符的密码
						if(pwd.length() >= 6 && pwd.length() <= 20) {
							if(!mCb_agree.isChecked()) {
								ToastUtil.toast("用户协议未选择");
							}else {
								isError = false;
							}
						}else {
							LogUtils.d("CESHI", ""+rsaPwd.length());
							ToastUtil.toast("请输入6-20长度的字符串");
						}
					}
				}
			}else {
				ToastUtil.toast("请输入正确的验证码");
			}
		}
		return isError;
	}
	
	/**
	 * 忽略设置
	 */
	private void ignoeSetting() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with model 3 brings the main screen forward; this activity then finishes
		// itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("model", 3);
		startAct(intent);
		finish();
	}
	
	public void showUIDialog(int credits) {
		// 自定义一个对话框
		final Dialog dialog = new Dialog(this);
		// Not cancelable, so only the finish button closes it.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = UIUtils.inflate(R.layout.dialog_user_information);
		TextView tv_credits = (TextView) view.findViewById(R.id.credits);
		// Zero hides the points label; any other value is formatted into the awarded_points
		// string.
		if(credits != 0) {
			tv_credits.setVisibility(View.VISIBLE);
			tv_credits.setText(String.format(getString(R.string.awarded_points), credits));
		}else {
			tv_credits.setVisibility(View.GONE);
		}
		Button bt_saveInformationFinish = (Button) view.findViewById(R.id.save_information_finish);
		bt_saveInformationFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UIUtils.runInMainThread(new Runnable() {
					@Override
					public void run() {
						// Mode 1 continues to the main screen, mode 2 returns to the caller, and
						// any other mode just leaves the dialog dismissed.
						switch (model) {
						case 1:
							ignoeSetting();
							break;
						case 2:
							finish();
							break;
						default:
							break;
						}
					}
				});
			}
		});
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Width is 80 percent of the display, e.g. 1080 px wide gives 864 px.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so later ticks do not update views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
	}
}
