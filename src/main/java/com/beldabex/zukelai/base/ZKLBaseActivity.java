/*
 * Template for every screen. onCreate registers the activity with the application and builds a
 * non-cancelable progress dialog. It derives isLogin, then calls the abstract steps in a fixed
 * order, setting up the toolbar only when setToolbarShow returns true. The toolbar wires back, a
 * title from setTitle and a quick-menu popup. Each popup item opens MainActivity with a "model"
 * number. onDestroy unregisters the activity. Subclass onClick overrides call super so back still
 * works.
 */
package com.beldabex.zukelai.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.utils.DialogUtil;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.MyPopWindown;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Activity基类：setView → initIntent → 标题栏 → initParams → initListener → initData
 */
public abstract class ZKLBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared request parameters, kept in insertion order; subclasses clear and refill it before
     * each request.
     */
    protected Map<String, String> map = new LinkedHashMap<>();
    protected Toolbar toolbar;
    protected TextView title;
    /**
     * Created in onCreate before any subclass hook runs, so initData can already hand it to
     * callbacks.
     */
    protected Dialog progress;
    protected ImageView button;
    /**
     * Computed once per creation; it does not update while the screen stays open.
     */
    protected boolean isLogin;
    private MyPopWindown popWinShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ZKLApplication) getApplication()).addActivity(this);
        initProgress();
        // 本地保存了token和uid即为已登录
        isLogin = !TextUtils.isEmpty(SharedPreferencesUtil.getString("token", null))
                && !TextUtils.isEmpty(SharedPreferencesUtil.getString("uid", null));
        // The order matters: initParams finds views from the layout set in setView, and
        // BaseWebActivity needs initData to run after the toolbar.
        setView();
        initIntent();
        // When a subclass returns false, toolbar, title and button stay null, so changeTitleStr
        // and setBt must not be used.
        if (setToolbarShow()) {
            initToolBar();
        }
        initParams();
        initListener();
        initData();
    }

    private void initProgress() {
        progress = DialogUtil.createDialog(this, "加载中，请稍后");
        progress.setCancelable(false);
    }

    /**
     * 标题栏：返回、标题、快捷菜单
     */
    protected void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        LinearLayout back = (LinearLayout) toolbar.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        setBack(back);
        // 标题可以是字符串资源id、字符串或null
        Object t = setTitle();
        // An Integer is treated as a string resource id, and 0 means no title. Any other non-null
        // object is shown through toString(), for example "相册".
        if (t instanceof Integer) {
            if ((Integer) t != 0) {
                title.setText((Integer) t);
            }
        } else if (t != null) {
            title.setText(t.toString());
        }
        initBt(toolbar);
    }

    /**
     * 标题栏右侧的快捷菜单按钮
     */
    protected void initBt(Toolbar t) {
        button = (ImageView) t.findViewById(R.id.button);
        // setBt runs before the listener is attached so subclasses can hide the button, as
        // PhotoWallActivity does.
        setBt();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first tap and then reused for the life of the activity.
                if (popWinShare == null) {
                    //自定义的单击事件
                    popWinShare = new MyPopWindown(ZKLBaseActivity.this, new PopWindownsOnClickListener());
                    popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                popWinShare.dismiss();
                            }
                        }
                    });
                }
                // Focusable so that losing focus reaches the listener above and dismisses the
                // popup.
                popWinShare.setFocusable(true);
                popWinShare.showAsDropDown(button, 0, 0);
                popWinShare.update();
            }
        });
    }

    protected boolean setToolbarShow() {
        return true;
    }

    protected void setBt() {
        button.setVisibility(View.VISIBLE);
    }

    protected void setBack(LinearLayout back) {
    }

    protected void changeTitleStr(String s) {
        // Requires the toolbar to have been set up; see setToolbarShow.
        title.setText(s);
    }

    protected void startAct(Intent intent) {
        startActivity(intent);
        // Every navigation through startAct gets the slide animation.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    protected void showProgress() {
        // Not shown while the activity is finishing or when already visible.
        if (!isFinishing() && !progress.isShowing()) {
            progress.show();
        }
    }

    public void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * @return 标题：字符串资源id、字符串，或null（不设置标题）
     */
    protected abstract <T> T setTitle();

    protected abstract void setView();

    protected abstract void initIntent();

    protected abstract void initParams();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    public void onClick(View v) {
        // Only the back id is handled here; other ids fall through for subclasses.
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    private class PopWindownsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // "model" is 1 for search, 2 for shopping, 3 for personal center and 0 for any other
            // item.
            Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
            switch (v.getId()) {
                case R.id.search:
                    intent.putExtra("model", 1);
                    break;
                case R.id.shopping:
                    intent.putExtra("model", 2);
                    break;
                case R.id.personal_center:
                    intent.putExtra("model", 3);
                    break;
                default:
                    intent.putExtra("model", 0);
                    break;
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        ((ZKLApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
