/*
 * Base for web screens. initParams finds the CustomWebView and enables JavaScript, zoom, wide
 * viewport, single-column layout, overview mode and database storage. initData then hands the view
 * to the subclass to load. Subclasses still supply setView, initIntent and setTitle.
 */
package com.beldabex.zukelai.base;

import android.webkit.WebSettings;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.view.CustomWebView;

/**
 * 网页界面基类（布局activity_web_view）
 */
public abstract class BaseWebActivity extends ZKLBaseActivity {

    protected CustomWebView mWeb;

    /**
     * 加载网页，添加js接口
     */
    protected abstract void setWebView(CustomWebView mWeb);

    @Override
    protected void initParams() {
        mWeb = (CustomWebView) findViewById(R.id.web_view);
        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);// 支持JS
        settings.setSupportZoom(true);//支持缩放
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together with the wide viewport, overview mode starts the page zoomed out to fit the
        // screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // 在标题栏之后调用：WebViewActivity在setTitle()中会修改url
        setWebView(mWeb);
    }
}
