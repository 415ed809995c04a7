/*
 * VIP purchase screen: it loads a payment web page in a WebView and gives the page a JavaScript
 * bridge named "vip". toLogin and toVip treat any stored token as a logged-in session and
 * otherwise open LoginActivity. With a token present, toVip calls vipPay, which builds an
 * MD5-signed request from the stored uid and decrypted token. When the server answers with code
 * "A00000", it opens PayTypeActivity with the returned order number and amount.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.BaseActivity;
import com.beldabex.zukelai.utils.HtmlHttpHelper;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.Md5Utils;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ToVipActivity extends BaseActivity {
	private RelativeLayout mRl_tovip;
	private WebView mWebView;
	/**
	 * Read from SharedPreferences in initData; the stored token is RSA-decrypted with the private
	 * key before use.
	 */
	private String mUID, mToken;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_to_vip);
	}

	@Override
	protected void initData() {
		String token = SharedPreferencesUtil.getString("token", null);
		mUID = SharedPreferencesUtil.getString("uid", null);
		// mToken is only used inside the vipPay signature and is never sent as a field.
		mToken = RSAUtils.decrypt(token, RSAUtils.privateKey, "UTF-8");
	}

	@Override
	protected int setTitle() {
		return R.string.prompt_tovip;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		mRl_tovip = (RelativeLayout) findViewById(R.id.tovip);
		mWebView = (WebView) findViewById(R.id.tovip_webview);

		WebSettings settings = mWebView.getSettings();
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		settings.setJavaScriptEnabled(true);
		// 设置支持缩放
		settings.setSupportZoom(true);
		// 将图片调整到适合webview的大小
		settings.setUseWideViewPort(true);
		// 支持内容重新布局
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 自适应屏幕
		settings.setLoadWithOverviewMode(true);
		// 设置是否开启数据库存储
		settings.setDatabaseEnabled(true);
		// 设置是否开启应用程序缓存
		settings.setAppCacheEnabled(true);
		// 设置是否可以自适应到屏幕大小
		settings.setUseWideViewPort(true);
		// 设置是否按照页面比例显示页面
		settings.setLoadWithOverviewMode(true);

		// The page URL goes through HtmlHttpHelper.setWebViewUrl before loading.
		String url = HtmlHttpHelper.setWebViewUrl("https://m.shop-app.example/payment/android_app_vippay?platform=androidapp");
		mWebView.loadUrl(url);
		
		mWebView.setClickable(false);
		// The page can call vip.toLogin() and vip.toVip(); only methods annotated with
		// @JavascriptInterface are reachable, so vipPay cannot be called from the page.
		mWebView.addJavascriptInterface(new JS(), "vip");
	}

	@Override
	protected void setOnListener() {
		mRl_tovip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
		super.onClick(v);
	}

	final class JS {
		
		public JS() {
		}
		
		@JavascriptInterface
		public void toLogin() {
			
			// The bridge call returns to the page at once, and the check and navigation run later
			// as a posted Runnable.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					String token = SharedPreferencesUtil.getString("token", null);
					// Any stored token counts as logged in, so only a missing token leads to the
					// login screen.
					if (token != null) {
						ToastUtil.toast("您已登陆！");
					}else{
						Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			
			
		}

		@JavascriptInterface
		public void toVip() {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					String token = SharedPreferencesUtil.getString("token", null);
					if (token != null) {
						vipPay();
					}else{
						Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
						startActivity(intent);
					}

				}
			});
		}

		public void vipPay() {
			// Reloads uid and token so that a login finished after this screen opened is used.
			initData();
			sign.clear();
			map.clear();
			// One timestamp is shared by the signature and the request so both carry the same
			// value.
			String time = UIUtils.getTime();

			// The signed set has the token plus the four fields that are also sent; the posted map
			// replaces the token with the MD5 of Util.sort(sign).
			sign.put("token", mToken);
			sign.put("device_id", Util.getDeviceId());
			sign.put("uid", mUID);
			sign.put("app_id", "YOUR_APP_ID");
			sign.put("timestamp", time);

			String signSort = Util.sort(sign);
			String md5 = Md5Utils.md5(signSort);

			map.put("device_id", Util.getDeviceId());
			map.put("app_id", "YOUR_APP_ID");
			map.put("uid", mUID);
			map.put("timestamp", time);
			map.put("sign", md5);

			ZKLApplication.getOkHttpClientManager().post("https://www.shop-app.example/apis/payment/vipPay.action", map).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure only shows a retry toast; nothing else changes.
					ToastUtil.toast("网络不好，请稍后重试");
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final String json = response.body().string();
					LogUtils.d("CESHI", "tovip:::::" + json);
					try {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.getString("code");
						// Only "A00000" leads anywhere; other codes are just logged, and malformed
						// JSON is printed and ignored.
						if (TextUtils.equals(code, "A00000")) {
							final String orderSn = jsonObject.getJSONObject("data").getString("orderSn");
							final String accountsPay = jsonObject.getJSONObject("data").getString("accountsPay");
							// onResponse runs on an OkHttp thread, so the activity is started on
							// the main thread.
							UIUtils.runInMainThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(UIUtils.getContext(), PayTypeActivity.class);
									// accountsPay is passed twice, under "cost" and under
									// "accountsPay".
									intent.putExtra("cost", accountsPay);
									intent.putExtra("orderSn", orderSn);
									intent.putExtra("accountsPay", accountsPay);
									startActivity(intent);
								}
							});
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
