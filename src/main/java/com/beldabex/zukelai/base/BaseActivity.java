/*
 * Serves as the base for screens. onCreate runs a fixed order of hooks: it builds a progress
 * dialog, lets the subclass set its content view and load data, then looks up the toolbar, and
 * finally lets the subclass build its views and attach listeners. The toolbar wires the back area
 * to this activity's onClick. It also wires an image button that opens a drop-down popup, whose
 * items start MainActivity with an integer "model" extra chosen by item. On destroy the activity
 * removes itself from the application's activity list.
 */
package com.beldabex.zukelai.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.MyPopWindown;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public Map<String, String> sign = new HashMap<>();
    /**
     * Unlike sign, this map keeps entries in insertion order.
     */
    public Map<String, String> map = new LinkedHashMap<>();
    public Toolbar toolbar;
    public TextView title;
    public ProgressDialog progress;
    protected ImageView button;
    protected boolean isLogin;
    private MyPopWindown popWinShare;

    /**
     * setView must run before initToolBar and initView, because their findViewById lookups need
     * the content view in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgress();
        setView();
        initData();
        initToolBar();
        initView();
        setOnListener();
    }

    /**
     * The dialog cannot be dismissed by the user; its message reads "loading, please wait".
     * Callers show and dismiss it themselves.
     */
    private void initProgress() {
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("加载中，请稍后");
    }

    /**
     * The layout from setView must contain R.id.toolbar with an R.id.title child, plus
     * R.id.button. The back area is optional. A setTitle() result of 0 leaves the title text
     * unchanged.
     */
    protected void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        LinearLayout linearLayout = (LinearLayout) toolbar.findViewById(R.id.back);
        if (linearLayout != null) {
            linearLayout.setOnClickListener(this);
        }
        if (setTitle() != 0) {
            title.setText(UIUtils.getString(setTitle()));
        }
        button = (ImageView) findViewById(R.id.button);
        // setBt runs after button is found, so subclasses can override it to hide or restyle the
        // button.
        setBt();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and reused afterwards; its content view
                // dismisses it when it loses focus.
                if (popWinShare == null) {
                    //自定义的单击事件
                    popWinShare = new MyPopWindown(BaseActivity.this, new PopWindownsOnClickListener());
                    popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                popWinShare.dismiss();
                            }
                        }
                    });
                }
                // The popup is made focusable before showing so that it can gain focus, and later
                // losing it triggers the dismissal above.
                popWinShare.setFocusable(true);
                popWinShare.showAsDropDown(button, 0, 0);
                popWinShare.update();
            }
        });
    }

    protected void setBt() {
        button.setVisibility(View.VISIBLE);
    }


    protected abstract int setTitle();

    protected abstract void setView();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void setOnListener();

    @Override
    public void onClick(View v) {
        // Only the back area is handled here, so subclasses that override onClick should call
        // super to keep back navigation.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Maps popup items to tab indexes: index gives 0, search 1, shopping 2, personal_center 3, and
     * any other id falls back to 0.
     */
    private class PopWindownsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
            switch (v.getId()) {
                case R.id.search:
                    intent.putExtra("model", 1);
                    break;
                case R.id.index:
                    intent.putExtra("model", 0);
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

    /**
     * The activity leaves the application's list before the framework teardown in super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        ((ZKLApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
