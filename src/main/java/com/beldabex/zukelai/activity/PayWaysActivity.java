/*
 * Lets the user confirm the payment method and pick one of two delivery options, then returns the
 * choice to the calling screen as an activity result. The incoming "logistics" extra preselects a
 * delivery button, and delivery clicks show or hide the self-pickup panel. The back key and the
 * toolbar back button both end in back(), which writes the extras and finishes.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.utils.ToastUtil;

public class PayWaysActivity extends ZKLBaseActivity {
	private RadioButton mTv_payType1;
	private RadioButton logistics1;
	private RadioButton logistics2;
	/**
	 * Delivery choice from the caller: 1 preselects logistics1, and any other value, including the
	 * default 0, preselects logistics2.
	 */
	private int mLogistics;
	private int mPaytype;
	private LinearLayout mZiTiIndfor;
	/**
	 * 设置画面
	 */
	@Override
	protected void setView() {
			setContentView(R.layout.activity_pay_ways);
	}
	/**
	 * 加载信息
	 */
	@Override
	protected void initData() {
		//选择支付方式
			mTv_payType1.setChecked(true);
		//选择物流配送方式
		switch (mLogistics) {
		case 1:
			logistics1.setChecked(true);
			break;
		default:
			logistics2.setChecked(true);
			break;
		}
	}
	/**
	 * 设置的标题
	 */
	@Override
	protected Object setTitle() {
		return R.string.payment_and_delivery;
	}
	/**
	 * 设置按钮
	 */
	@Override
	protected void setBt() {
		button.setVisibility(View.GONE);
	}
	/**
	 * 设置参数
	 */
	@Override
	protected void initParams() {
		//支付方式
		mTv_payType1 = (RadioButton) findViewById(R.id.paytype1);

		//物流方式
		logistics1 = (RadioButton) findViewById(R.id.logistics1);
		logistics2 = (RadioButton) findViewById(R.id.logistics2);

		//自提说明
		mZiTiIndfor = (LinearLayout) findViewById(R.id.ziti_infor);
	}
	/**
	 * 监听
	 */
	@Override
	protected void initListener() {
		mTv_payType1.setOnClickListener(this);
		logistics1.setOnClickListener(this);
		logistics2.setOnClickListener(this);
	}
	@Override
	protected void initIntent() {
			// A missing extra falls back to 0, so a caller that sends nothing gets logistics2
			// checked in initData, which needs these fields and the views from initParams already
			// set.
			mLogistics = getIntent().getIntExtra("logistics", 0);
			mPaytype = getIntent().getIntExtra("paytype", 0);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//支付方式单击事件
		case R.id.paytype1:
			mTv_payType1.setChecked(true);
			break;
		//物流方式点击事件
		case R.id.logistics1:
			logistics1.setChecked(true);
			//自提说明隐藏
			mZiTiIndfor.setVisibility(View.GONE);
			break;
		case R.id.logistics2:
			logistics2.setChecked(true);
			//自提说明显示
			mZiTiIndfor.setVisibility(View.VISIBLE);
			break;
		case R.id.toolbar_back:
			back();
			break;
		default:
			break;
		}
	}
	/**
	 * There is only one payment button, so paytype is always 0 when it is checked; logistics2 maps
	 * back to 0 and logistics1 to 1, so choosing logistics1 returns logistics=1. If nothing is
	 * checked in a group, a toast appears and that extra is left out, but the result is still set
	 * and the screen still closes.
	 */
	private void back(){
		Intent intent = new Intent();
		if(mTv_payType1.isChecked()){
			intent.putExtra("paytype", 0);
		}else{
			ToastUtil.toast("支付方式不能为空");
		}
		if(logistics2.isChecked()){
			intent.putExtra("logistics", 0);
		}else if(logistics1.isChecked()){
			intent.putExtra("logistics", 1);
		}else{
			ToastUtil.toast("请选择物流");
		}
		setResult(1,intent);
		finish();
	}
}
