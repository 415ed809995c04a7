/*
 * Shows the outcome of a payment, reached either as the WeChat pay callback screen or with an
 * "alipay" extra from the Alipay flow. On the Alipay path the success flag stored on the
 * application's order object decides the result. On the WeChat path the SDK parses the intent and
 * calls back into onResp. Both paths then post a signed request to the payment status API through
 * getpayStatus. Once a response arrives, afterPay shows either the success or the failure panel.
 * The order amount and number always come from the object the application holds, read again on
 * every new intent.
 */
package com.beldabex.zukelai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.PayTypeActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.bean.OrderAmountAndOrderNumber;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.Md5Utils;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,View.OnClickListener{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	private boolean isAliPay;
	private LinearLayout mLl_paySuccess;
	private LinearLayout mLl_payFailed;
	private TextView mTv_payMoney;
	private TextView mTv_paySn;
	private TextView mTv_payMode;
	private Button mBt_detail;
	private Button mBt_order;
	private ZKLApplication mApplication;
	private Intent mIntent;
	private OrderAmountAndOrderNumber mOrderAmountAndOrderNumber;
	private Map<String, String> sign = new HashMap<>();
	private Map<String, String> map = new LinkedHashMap<>();
	private TextView mTv_credits1;
	private TextView mTv_credits2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_pay);
		
		mLl_paySuccess = (LinearLayout) findViewById(R.id.pay_success);
		mLl_payFailed = (LinearLayout) findViewById(R.id.pay_failed);
		mTv_payMoney = (TextView) findViewById(R.id.pay_money);
		mTv_paySn = (TextView) findViewById(R.id.pay_sn);
		mTv_payMode = (TextView) findViewById(R.id.pay_mode);
		mTv_credits1 = (TextView) findViewById(R.id.credits1);
		mTv_credits2 = (TextView) findViewById(R.id.credits2);
		
		mBt_detail = (Button) findViewById(R.id.to_view_the_order_details);
		mBt_order = (Button) findViewById(R.id.returns_the_order_management);
		mBt_detail.setOnClickListener(this);
		mBt_order.setOnClickListener(this);
		
		mApplication = (ZKLApplication) getApplication();
		// Closes the payment-type screen if the application still keeps it, looked up by its
		// simple class name, so going back skips it.
		PayTypeActivity payTypeActivity = (PayTypeActivity) mApplication.getActivity(PayTypeActivity.class.getSimpleName());
		if (payTypeActivity != null) {
			payTypeActivity.finish();
		}
		mIntent = getIntent();
		if (mIntent != null && mIntent.hasExtra("alipay") && mIntent.getBooleanExtra("alipay", false)) {
			isAliPay = true;
			mTv_payMode.setText("支付宝支付");
			mOrderAmountAndOrderNumber = mApplication.getmAmountAndNumber();
		}else {
			isAliPay = false;
			mTv_payMode.setText("微信支付");
			mOrderAmountAndOrderNumber = mApplication.getmAmountAndNumber();
	    	// The WeChat API is created only on this branch, so on the Alipay path api stays null.
	    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	        // handleIntent may call onResp, which starts the status request and therefore needs
	        // mOrderAmountAndOrderNumber assigned on the line above.
	        api.handleIntent(getIntent(), this);
		}
		
		mTv_credits1.setVisibility(View.VISIBLE);
		mTv_credits2.setVisibility(View.VISIBLE);
		
		if (isAliPay) {
			initAliPay();
		}
    }
	
	private void initAliPay() {
		// Only an isSuccess value of 1 counts as success; 0 or any other value shows the failure
		// panel.
		getpayStatus(mOrderAmountAndOrderNumber.getIsSuccess()==1?true:false);
	}
	
	/**
	 * Sends the order to the payment status API, then shows the result given by state.
	 */
	private void getpayStatus(boolean state){
		// Both maps are fields reused on every call, so they are emptied first to hold only this
		// request's keys.
		sign.clear();
		map.clear();
		String time = UIUtils.getTime();
		String encrypt = SharedPreferencesUtil.getString("token", null);
		// The token is stored encrypted and decrypted with the RSA private key. It goes into the
		// signature input but is not sent in the request body.
		String token = RSAUtils.decrypt(encrypt, RSAUtils.privateKey, "UTF-8");
		sign.put("token",token);
		sign.put("device_id", Util.getDeviceId());
		sign.put("uid", SharedPreferencesUtil.getString("uid", null));
		sign.put("app_id", "YOUR_APP_ID");
		sign.put("timestamp", time);
		sign.put("sn", mOrderAmountAndOrderNumber.getOrder_number());
		String signSort = Util.sort(sign);
		// This local shadows the sign field; from here on sign is the MD5 digest of the sorted
		// parameter string.
		String sign = Md5Utils.md5(signSort);
		map.put("device_id", Util.getDeviceId());
		map.put("app_id", "YOUR_APP_ID");
		map.put("uid", SharedPreferencesUtil.getString("uid", null));
		map.put("timestamp", time);
		map.put("sign", sign);
		map.put("sn", mOrderAmountAndOrderNumber.getOrder_number());
		
		ZKLApplication.getOkHttpClientManager().post("http://m.shop.example/apis/payment/payStatus.action", map).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is only logged. The panel shown depends on state, not on the server
				// reply, and afterPay runs for any response that arrives, whatever its status
				// code.
				String json = response.body().string();
				LogUtils.d("CESHI","VIPPAY"+json);
				afterPay(state);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				// On a network failure only the toast appears, and neither panel's visibility is
				// changed.
				ToastUtil.toast("网络异常");
			}
		});
	}
	
	private void afterPay(final boolean state) {
		// OkHttp runs enqueue callbacks on a background thread, so view changes are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (state) {
					// Shows the amount followed by the yuan sign, for example 12.5 becomes
					// "12.5￥".
					mTv_payMoney.setText(mOrderAmountAndOrderNumber.getOrder_amount()+"￥");
					mTv_paySn.setText(mOrderAmountAndOrderNumber.getOrder_number());
					mLl_paySuccess.setVisibility(View.VISIBLE);
					mLl_payFailed.setVisibility(View.GONE);
				}else {
					mLl_paySuccess.setVisibility(View.GONE);
					mLl_payFailed.setVisibility(View.VISIBLE);
				}
			}
		});
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this new intent instead
        // of the one that first created the activity.
        setIntent(intent);
        LogUtils.d("CESHI", "onNewIntent");
        if (intent != null && intent.hasExtra("alipay") && intent.getBooleanExtra("alipay", false)) {
        	 isAliPay = true;
			mTv_payMode.setText("支付宝支付");
			mOrderAmountAndOrderNumber = mApplication.getmAmountAndNumber();
			initAliPay();
		}else{
			isAliPay = false; 
			mTv_payMode.setText("微信支付");
			mOrderAmountAndOrderNumber = mApplication.getmAmountAndNumber();
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	         api.handleIntent(intent, this);
		}
       
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.d("CESHI", "onResp");
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			// An errCode of 0 shows success; any nonzero code shows the failure panel once the
			// status request gets a response.
			getpayStatus(resp.errCode == 0);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_view_the_order_details:
			Intent mainIntent = new Intent(UIUtils.getContext(), MainActivity.class);
			mainIntent.putExtra("model", 0);
			startActivity(mainIntent);
			// The activity finishes after navigating, so the result screen does not stay on the
			// back stack.
			finish();
			break;
		case R.id.returns_the_order_management:
			Intent orderListIntent = new Intent(UIUtils.getContext(), WebViewActivity.class);
			// Opens the order list page in the web view, with the order_status query parameter set
			// to 0.
			orderListIntent.putExtra("url", "http://m.shop.example/center/order_h5/list.html?order_status=0");
			orderListIntent.putExtra("model", WebViewActivity.MY_ORDER);
			startActivity(orderListIntent);
			finish();
			break;

		default:
			break;
		}
	}
}
