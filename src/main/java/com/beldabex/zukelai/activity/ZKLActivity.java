/*
 * Shows an about page with the prompt_about_zkl title by loading a fixed remote help URL into the
 * layout's WebView. All of the work happens in initData, which sets zoom, fit-to-screen layout,
 * database storage and app caching before loading the page; initView and setOnListener are empty.
 */
package com.beldabex.zukelai.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.BaseActivity;

public class ZKLActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_zkl);
	}

	@Override
	protected int setTitle() {
		return R.string.prompt_about_zkl;
	}

	@Override
	protected void initData() {
		// The WebView is only looked up here and not kept in a field, and the lookup finds it only
		// after setView has applied activity_zkl.
		WebView mWebView = (WebView) findViewById(R.id.zklwebview);
		WebSettings settings = mWebView.getSettings();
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
		// The address is hard-coded, so pointing the screen at another page means editing this
		// string.
		String url = "http://m.shop-app.example/help/about.html?platform=androidapp";
		mWebView.loadUrl(url);
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void setOnListener() {

	}
}
