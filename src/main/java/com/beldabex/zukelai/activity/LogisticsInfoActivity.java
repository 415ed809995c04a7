/*
 * Shows a web page in a WebView. The address comes from the "url" extra and is passed through
 * HtmlHttpHelper.setWebViewUrl before loading. The "model" extra, read in initIntent, picks the
 * variant: 14 gives the rental contract title and hides the base class button, and any other value
 * gives the logistics title and the default button. Taps on links inside the page are handled by
 * the app, not by the WebView.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.utils.HtmlHttpHelper;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;

public class LogisticsInfoActivity extends ZKLBaseActivity implements View.OnClickListener {

    private static final String TAG = "LogisticsInfoActivity";
    private WebView mWv_orderWeb;
    /**
     * Read from the "model" extra with a default of 0, so a missing extra means the logistics
     * view. setTitle and setBt only show the contract variant if initIntent has set this first.
     */
    private int mode;//14：查看合同，其他：物流信息

    @Override
    protected void setView() {
        setContentView(R.layout.activity_logistics_info);

    }

    @Override
    protected void initData() {
        WebSettings settings = mWv_orderWeb.getSettings();
        settings.setJavaScriptEnabled(true);// 支持JS
        settings.setSupportZoom(true);//支持缩放
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        String url = getIntent().getStringExtra("url");
        // Both branches load the same converted address; only the logistics branch logs it.
        if (mode == 14) {
            url = HtmlHttpHelper.setWebViewUrl(url);
            mWv_orderWeb.loadUrl(url);
        }else {
            url = HtmlHttpHelper.setWebViewUrl(url);
            LogUtils.d(TAG, "url::::" + url);
            mWv_orderWeb.loadUrl(url);
        }
        mWv_orderWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtils.d(TAG, "myorderinfor::" + url);
                // The method returns true for every address, so the WebView never navigates on a
                // tapped link. Only this one home address does anything: it opens MainActivity
                // with "model" 0, which MainActivity's onNewIntent turns into the first tab.
                if (TextUtils.equals("http://m.shop.example/", url)) {
                    Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
                    intent.putExtra("model", 0);
                    startAct(intent);
                }
                return true;
            }
        });
    }

    @Override
    protected Object setTitle() {
        return mode == 14 ? R.string.prompt_rentcontract : R.string.prompt_logisticsinfo;
    }

    @Override
    protected void initParams() {
        mWv_orderWeb = (WebView) this.findViewById(R.id.orderweb);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initIntent() {
        mode = getIntent().getIntExtra("model", 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void setBt() {
        if (mode == 14) {
            button.setVisibility(View.GONE);
        } else {
            super.setBt();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
