/*
 * Shows one order's detail page in a WebView by overriding BaseActivity's hooks for layout, title
 * and view setup, and sends two kinds of links to native screens: logistics pages open
 * LogisticsInfoActivity and product pages open ProductDetailActivity. When MyOrderActivity starts
 * it, the "url" extra already carries the platform parameter, and HtmlHttpHelper rewrites it once
 * more before loading.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.BaseActivity;
import com.beldabex.zukelai.utils.HtmlHttpHelper;
import com.beldabex.zukelai.utils.UIUtils;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void setView() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setTitle() {
        return R.string.prompt_myorder_info;
    }

    @Override
    protected void initView() {
        WebView orderWeb = (WebView) findViewById(R.id.orderweb);
        WebSettings settings = orderWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        String url = getIntent().getStringExtra("url");
        url = HtmlHttpHelper.setWebViewUrl(url);
        orderWeb.loadUrl(url);
        orderWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Starts true so both matched branches keep the WebView from loading the link
                // itself; other links get default handling.
                boolean resu = true;
                if (url.contains("showLogisticsInfo.html")) {
                    Intent intent = new Intent(UIUtils.getContext(), LogisticsInfoActivity.class);
                    // The logistics link is passed on unchanged under "url".
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (url.contains("productDetail")) {
                    Intent intent = new Intent(UIUtils.getContext(), ProductDetailActivity.class);
                    // "pro_url" is the key ProductDetailActivity reads its start page from.
                    intent.putExtra("pro_url", url);
                    startActivity(intent);
                } else {
                    resu = super.shouldOverrideUrlLoading(view, url);
                }
                return resu;
            }
        });
    }

    @Override
    protected void setOnListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Closing returns to whichever screen started this one.
                finish();
                break;
        }
    }
}
