/*
 * Settings screen that treats the user as logged in when a non-empty token is stored, and shows
 * the local cache size. Taps on rows open other screens, or show a login prompt when logged out.
 * Cache clearing goes through a confirm dialog. Logout uses a bottom dialog that posts a logout
 * request and, whatever the outcome, clears the stored token, phone and uid on the main thread. It
 * then finishes with result code LOGIN_OUT and the extra isLogin=0.
 */
package com.beldabex.zukelai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.Member;
import com.beldabex.zukelai.utils.DataCleanManager;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.StringUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SettingActivity extends ZKLBaseActivity {

	private String token;
	private String phone;
	private Button mBt_exit;
	private RelativeLayout mRl_shippingAddress, mRl_modifyTheBindingPhone,mRl_modifyPassword,mRl_about,mRl_cleanCache;
	/**
	 * Result code handed to setResult on logout, so the caller can tell a logout apart from other
	 * results.
	 */
	private static final int LOGIN_OUT = 1;
	/**
	 * Member read from the intent extra "data"; its password decides whether the account already
	 * has a password.
	 */
	private Member mMember;
	private TextView mTv_Cache,mTv_modifyTheBindingPhone;
	@Override
	protected void setView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initData() {
		// Logged-in state is derived only from the token: null or empty means logged out.
		token = SharedPreferencesUtil.getString("token", null);
		if (StringUtils.isEmpty(token)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		//从本地缓存中获取电话号码
		phone = SharedPreferencesUtil.getString("phone",null);
		// Reading the cache size may throw; the exception is only printed and the label keeps its
		// layout text.
		try {
			mTv_Cache.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!isLogin) {
			mBt_exit.setVisibility(View.GONE);
		}else {
			mBt_exit.setVisibility(View.VISIBLE);
		}
		// A stored phone shows the change-phone text. Logged in with neither a phone nor a member
		// password shows the bind-phone text. Every other case, including logged out, falls back
		// to the change-phone text.
		if(isLogin && !TextUtils.isEmpty(phone)) {
			mTv_modifyTheBindingPhone.setText(getString(R.string.prompt_setting_change_phone));
		}else if(isLogin && TextUtils.isEmpty(phone) && TextUtils.isEmpty(mMember.password)) {
			mTv_modifyTheBindingPhone.setText(getString(R.string.binding_mobile_phone_number_phone));
		}else {
			mTv_modifyTheBindingPhone.setText(getString(R.string.prompt_setting_change_phone));
		}
	}

	@Override
	protected void initParams() {
		mRl_shippingAddress = (RelativeLayout) findViewById(R.id.shippingaddress);
		mBt_exit = (Button) findViewById(R.id.exit);
		mRl_modifyTheBindingPhone = (RelativeLayout) findViewById(R.id.rl_change_phone);
		mRl_modifyPassword = (RelativeLayout) findViewById(R.id.modify_password);
		mRl_about = (RelativeLayout) findViewById(R.id.about);
		mRl_cleanCache = (RelativeLayout) findViewById(R.id.clean_cache);
		mTv_Cache = (TextView) findViewById(R.id.cache);
		mTv_modifyTheBindingPhone = (TextView)findViewById(R.id.textview_change_phone);
		String o_phone = SharedPreferencesUtil.getString("phone",null);
		// With no stored phone and no password there is nothing to change, so the password row and
		// its divider are hidden.
		if(isLogin && TextUtils.isEmpty(o_phone) && TextUtils.isEmpty(mMember.password)) {
			mRl_modifyPassword.setVisibility(View.GONE);
			findViewById(R.id.view).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {
		mRl_shippingAddress.setOnClickListener(this);
		mBt_exit.setOnClickListener(this);
		mRl_modifyTheBindingPhone.setOnClickListener(this);
		mRl_modifyPassword.setOnClickListener(this);
		mRl_about.setOnClickListener(this);
		mRl_cleanCache.setOnClickListener(this);
		// The clean-cache row and the cache size label share the same click case, so both open the
		// confirm dialog.
		mTv_Cache.setOnClickListener(this);
		
	}


	@Override
	protected void initIntent() {
		mMember = (Member) getIntent().getSerializableExtra("data");
	}

	@Override
	protected Object setTitle() {
		return R.string.prompt_me_setting;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rl_change_phone:
				if(isLogin) {
					//跳转页面
					String savedPhone = SharedPreferencesUtil.getString("phone",null);
					// Phone non-null and password set opens the change-number screen. Both empty
					// opens the password-setting screen in model 2, its back-enabled mode. Mixed
					// cases, such as a phone with no password, only toast a request to bind a
					// phone.
					if(savedPhone != null && !TextUtils.isEmpty(mMember.password)) {
						//换绑手机号(跳转新界面)--原有手机号已经绑定
						Intent intent = new Intent(UIUtils.getContext(),ModifiedMobilePhoneNumber.class);
						startAct(intent);
					}else if(TextUtils.isEmpty(savedPhone) && TextUtils.isEmpty(mMember.password)) {
						//绑定新手机号码-原有手机号没有绑定
						Intent intent = new Intent(UIUtils.getContext(),SettingPassWordActivity.class);
						intent.putExtra("model", 2);
						startAct(intent);
					}else {
						ToastUtil.toast("请绑定手机号码");
					}
				}else {
					ToastUtil.toast(R.string.toast_to_login);
				}
			break;
		case R.id.shippingaddress:
			if(isLogin) {
				Intent intent = new Intent(UIUtils.getContext(), ShoppingAddressActivity.class);
				startAct(intent);
			}else {
				ToastUtil.toast(R.string.toast_to_login);
			}
			break;
		case R.id.modify_password:
			if(isLogin) {
				// Only null is tested, so an empty stored phone still opens the change-password
				// screen.
				if(phone != null) {
					Intent intent = new Intent(UIUtils.getContext(), ChangePasswordActivity.class);
					startAct(intent);
				}else{
					ToastUtil.toast(R.string.please_first_binding_mobile_phone_number);
				}
			}else {
				ToastUtil.toast(R.string.toast_to_login);
			}
			break;
		case R.id.about:
			Intent intent = new Intent(UIUtils.getContext(), AboutActivity.class);
			startAct(intent);
			break;
		// Falls through, so both ids run the same dialog code.
		case R.id.clean_cache:
		case R.id.cache:
			new AlertDialog.Builder(this)
				.setTitle("确定清除本地缓存么？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // Clears the cache first, then re-reads the size so the label shows what
                        // remains.
                        DataCleanManager.clearAllCache(SettingActivity.this);
						ToastUtil.toast("清除缓存成功");
						try {
							mTv_Cache.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create().show();
			
			break;
		case R.id.exit:
		{
			// The returned dialog is not kept; createDialog shows it itself.
			createDialog(this, R.style.custom_dialog);
		}
			break;
		}
		// Runs after every case, including ids not matched above, so base-class click handling
		// still applies.
		super.onClick(v);
	}
	
	private void exit() {
		// Cleared so parameters left by an earlier request are not sent with the logout.
		map.clear();
		ZKLApplication.getOkHttpClientManager()
			.postRequest(
					"http://m.shop.example/apis/login/loginOut.action"
					, map)
		.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read only for logging; local logout proceeds whatever the server
				// answered.
				LogUtils.d("CESHI",response.body().string());
				loginOut();
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
				// Logout also happens on network failure, so the user is always signed out
				// locally.
				loginOut();
			}
		});
	}
	
	/**
	 * 自定义的dialog
	 */
	public Dialog createDialog(Context context, int rid) {
		// Inflates the play_mode layout at the bottom-left. Its minimum width equals the screen
		// width, so it spans the display. exit2 dismisses and calls exit; cancel only dismisses.
		LinearLayout view = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.play_mode, null);
		final Dialog customDialog = new Dialog(context, rid);
		WindowManager.LayoutParams localLayoutParams = customDialog
				.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		localLayoutParams.x = -1;
		localLayoutParams.y = -2;
		int mywidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		view.setMinimumWidth(mywidth);
		customDialog.onWindowAttributesChanged(localLayoutParams);
		customDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		customDialog.setCanceledOnTouchOutside(false);// 设置dialog外触摸dialog不消失
		customDialog.setCancelable(true);
		// The last call, with true, is the one in effect, so tapping outside dismisses the dialog.
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setContentView(view);
		Button button = (Button) view.findViewById(R.id.exit2);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				exit();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		// Shows only for an Activity that is not finishing; otherwise the dialog is returned
		// unshown.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				customDialog.show();
			}
		}
		return customDialog;
	}


	private void loginOut() {
		// Posted to the main thread because loginOut is called from OkHttp callback threads, and
		// finish/setResult must run there.
		UIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferencesUtil.saveString("token",null);
				SharedPreferencesUtil.saveString("phone",null);
				SharedPreferencesUtil.saveString("uid", null);
				Intent intent = new Intent();
				intent.putExtra("isLogin", 0);
				setResult(LOGIN_OUT, intent);
				finish();
			}
		});
	}

}
