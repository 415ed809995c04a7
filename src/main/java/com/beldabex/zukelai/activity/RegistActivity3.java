/*
 * Final registration step: shows the success layout and lets the user leave only through its login
 * button, which opens the login screen, because the hardware back key is swallowed. The base class
 * hooks split the work: setView inflates the layout, initView finds the button, and setOnListener
 * attaches this activity as its click handler.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.utils.UIUtils;

public class RegistActivity3 extends BaseRegistActivity implements View.OnClickListener {
	private Button mBt_loginNow;

	@Override
	protected void initData() {
	
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_regist_sucess);
	}

	@Override
	protected void initView() {
		mBt_loginNow = (Button) findViewById(R.id.loginnow);
	}

	@Override
	protected void setOnListener() {
		mBt_loginNow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.loginnow) {
			Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
			// With CLEAR_TOP, an existing LoginActivity in the task is reused and the registration
			// screens above it are finished, so they do not stay in the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if(v.getId() == R.id.back) {
			Intent intent=new Intent(UIUtils.getContext(),LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}


	/**
	 * Returning true consumes the back key, so the user cannot step back into earlier registration
	 * screens; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// 屏蔽回退按钮
		return keyCode == KeyEvent.KEYCODE_BACK ? true:super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
