/*
 * Hosts the home screen as a fragment tab host with one tab per MainTab value, each tab tagged and
 * labelled by its name string. The cart and "me" fragments hand themselves in through the setters,
 * and the activity calls their initData on resume and, for the cart, on tab change. The
 * isRefreshSCF flag links launches with resumes: a launch that passes the network check sets it,
 * selecting the cart tab clears it, and onResume reloads the visible cart only while it is set. A
 * relaunch carrying a "model" extra switches tabs.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.fragment.MeFragment;
import com.beldabex.zukelai.fragment.ShopingCartFragment;
import com.beldabex.zukelai.ui.MyFragmentTabHost;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

/**
 * 主页的四个Fragment
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {


    private final String TAG = "MainActivity";
    public boolean isLogin;
    private MyFragmentTabHost mTabhost;
    private FrameLayout mContent;
    private String searchHint;
    private ShopingCartFragment shoppingCartFragment;
    private MeFragment meFragment;
    /**
     * Starts true so the first resume with the cart showing reloads it.
     */
    private boolean isRefreshSCF = true;
    private int count = 0;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        LogUtils.d(TAG, "startActivityForResult");
        Util.getNet();
        // When the application-wide interrupt flag is set after Util.getNet(), the launch is
        // dropped and only a toast is shown, so isRefreshSCF keeps its current value.
        if (ZKLApplication.NETWORK_LINK_INTERRUPT) {
            ToastUtil.toast("网络已断开！请检查网络设置");
        } else {
            // Marks the cart for a reload when this activity resumes after the launched screen
            // returns.
            isRefreshSCF = true;
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        LogUtils.d(TAG, "startActivity");
        super.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        float dpi = UIUtils.getContext().getResources().getDisplayMetrics().density;
        LogUtils.d(TAG, "屏幕dpi" + dpi);
        LogUtils.d(TAG, "height" + getWindowManager().getDefaultDisplay().getHeight());
        LogUtils.d(TAG, "width" + getWindowManager().getDefaultDisplay().getWidth());
        LogUtils.d(TAG, "xdpi = " + getResources().getDisplayMetrics().xdpi);
        LogUtils.d(TAG, "ydpi = " + getResources().getDisplayMetrics().ydpi);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LogUtils.d(TAG, "displayMetrics.xdpi =" + metrics.xdpi);
        LogUtils.d(TAG, "displayMetrics.ydpi =" + metrics.ydpi);
        LogUtils.d(TAG, "displayMetrics.widthPixels =" + metrics.widthPixels);
        LogUtils.d(TAG, "displayMetrics.heightPixels =" + metrics.heightPixels);
        LogUtils.d(TAG, "displayMetrics.density =" + metrics.density);
        LogUtils.d(TAG, "displayMetrics.densityDpi =" + metrics.densityDpi);

        initView();
        initListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this relaunch's extras.
        setIntent(intent);
        int model = intent.getIntExtra("model", -1);
        // The default of -1 means no extra was sent. Values 0 to 3 select that tab index, and any
        // other value leaves the tab unchanged.
        if (model >= 0) {
            switch (model) {
                case 0:
                    mTabhost.setCurrentTab(0);
                    break;
                case 1:
                    mTabhost.setCurrentTab(1);
                    break;
                case 2:
                    mTabhost.setCurrentTab(2);
                    break;
                case 3:
                    mTabhost.setCurrentTab(3);
                    break;
            }
        }
        // Reset on every relaunch: an intent without "isLogin" sets this back to false.
        isLogin = intent.getBooleanExtra("isLogin", false);
    }

    private void initListener() {
        mTabhost.setOnTabChangedListener(this);
    }

    private void initView() {
        mTabhost = (MyFragmentTabHost) findViewById(R.id.tabhost);
        mContent = (FrameLayout) findViewById(R.id.tabost_content); //记得一定要先调用setup方法
        mTabhost.setup(getApplicationContext(), getSupportFragmentManager(),
                R.id.tabost_content);
        //去掉分割线
        mTabhost.getTabWidget().setDividerDrawable(null);
        //遍历tabhost去添加数据
        for (MainTab tab : MainTab.values()) {
           // The tab tag is the name string, which onTabChanged compares with the cart name
           // resource to recognise the cart tab.
           TabHost.TabSpec spec = mTabhost.newTabSpec(getString(tab.getResName()));
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);
            TextView textView = (TextView) view.findViewById(R.id.tab_title);

            Drawable drawable = UIUtils.getDrawable(tab.getResIcon());
            textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textView.setText(getString(tab.getResName()));

            spec.setIndicator(view);

            Bundle extras = new Bundle();
            // The same name goes to the tab's fragment as its "key" argument.
            extras.putString("key", getString(tab.getResName()));
            mTabhost.addTab(spec, tab.getClz(), extras);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setShoppingCartFragment(ShopingCartFragment shopingCartfragment) {
        this.shoppingCartFragment = shopingCartfragment;
    }

    public void setMeFragment(MeFragment meFragment) {
        this.meFragment = meFragment;
    }

    /**
     * 刷新MeFragment的数据
     */
    public void refreshMeFragment() {
        // Does nothing until MeFragment has registered itself through setMeFragment.
        if (meFragment!=null) {
            meFragment.initData();
        }

    }

    @Override
    protected void onResume() {
        // Fragments are refreshed before super.onResume. The cart reloads only when it is shown
        // and flagged, while a visible me fragment reloads on every resume.
        if (shoppingCartFragment != null && !shoppingCartFragment.isHidden()) {
            if (isRefreshSCF) {
                LogUtils.d(TAG, "onResume1");
                shoppingCartFragment.initData();//每次访问网络之后都要刷新购物车
            }
        }
        if (meFragment != null && !meFragment.isHidden()) {
            meFragment.initData();
        }
        LogUtils.d(TAG, "onResume2");
        super.onResume();
    }

    @Override
    public void onTabChanged(String tabId) {
        LogUtils.d("CESHI", "onTabChanged");
        if (tabId.equals(UIUtils.getString(R.string.main_tab_name_shoping_cart))) {
            // Clearing the flag means the next resume will not reload the cart again, since this
            // selection already did. A later launch sets the flag again.
            isRefreshSCF = false;
            if (shoppingCartFragment != null) {
                shoppingCartFragment.initData();
            }
        }
    }

    /**
     * Shared slot for the search hint; it holds null until setHint is called.
     */
    public String getHint() {
        return searchHint;
    }

    public void setHint(String searchHint) {
        this.searchHint = searchHint;
    }
}
