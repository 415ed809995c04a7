/*
 * Shows the order list page in a WebView and turns some of its link loads into native steps: list
 * pages reload in place after passing through HtmlHttpHelper, order detail links open
 * OrderDetailActivity, and payment links post the order id to the server and then move on to
 * PayTypeActivity. The toolbar back control and the hardware back key both go through back(),
 * whose target depends on the "model" extra set by whoever started this screen. A toolbar button
 * opens a MyPopWindown, built on first use, whose items start MainActivity with a "model" value
 * that selects a section.
 */
package com.beldabex.zukelai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.entity.UserDefinedCallback;
import com.beldabex.zukelai.utils.HtmlHttpHelper;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.StringUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.MyPopWindown;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private String time;
    private ImageView button;
    private MyPopWindown popWinShare;
    /**
     * Handed to UserDefinedCallback in orderPay, so it must exist before any pay.action link is
     * handled.
     */
    public ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        // Runs after initView has queued the page load; link callbacks reach the WebView client
        // only after onCreate returns, so the dialog is ready before orderPay can use it.
        initProgress();
    }

    private void initProgress() {
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("加载中，请稍后");
    }

    protected void initView() {
        final WebView orderWeb = (WebView) findViewById(R.id.orderweb);
        WebSettings settings = orderWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        String url = getIntent().getStringExtra("url");
        // The starting url and every intercepted list.html link go through the same setWebViewUrl
        // rewrite before loading.
        url = HtmlHttpHelper.setWebViewUrl(url);
        LogUtils.d("CESHI", url);
        orderWeb.loadUrl(url);
        // Clears the WebView's cache, disk files included, right after the load request is queued.
        orderWeb.clearCache(true);
        orderWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Starts true so every matched branch tells the WebView the URL was handled here
                // and must not be loaded by it; only the final branch falls back to default
                // handling.
                boolean resu = true;
                LogUtils.d("CESHI", "myorder::" + url);
                // Checks run in order, so a URL containing both "list.html" and
                // "OrderDetails.html" reloads here instead of opening the detail screen.
                if (url.contains("list.html")) {
                    orderWeb.loadUrl(HtmlHttpHelper.setWebViewUrl(url));
                } else if (url.contains("OrderDetails.html")) {
                    Intent intent = new Intent(UIUtils.getContext(), OrderDetailActivity.class);
                    // The suffix starts with "&", so it assumes the link already carries a query
                    // string; OrderDetailActivity reads it under the "url" key.
                    intent.putExtra("url", url + "&platform=androidapp");
                    startActivity(intent);
                } else if (url.contains("pay.action")) {
                    // Example: ".../pay.action?orderId=123" splits into [".../pay.action?",
                    // "123"], giving orderPay("123"); anything after the id, such as "&x=1", stays
                    // attached. With no id the link is swallowed and nothing happens, since resu
                    // stays true.
                    String[] split = url.split("orderId=");
                    if (split.length > 1 && !StringUtils.isEmpty(split[1])) {
                        orderPay(split[1]);
                    }
                } else {
                    resu = super.shouldOverrideUrlLoading(view, url);
                }
                return resu;
            }
        });
        setTile();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After back() runs, the key event is still passed to the superclass handler.
        if (keyCode == event.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the toolbar title, wires the toolbar back control to this activity's onClick, and makes
     * the menu button open the popup.
     */
    public void setTile() {
// 初始化UI
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        LinearLayout linearLayout = (LinearLayout) toolbar.findViewById(R.id.back);
        if (linearLayout != null) {
            linearLayout.setOnClickListener(this);
        }
        String tabTitle = UIUtils.getString(R.string.prompt_myorder);
        title.setText(tabTitle);
        button = (ImageView) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once and reused on later taps; its content view dismisses it
                // when it loses focus.
                if (popWinShare == null) {
                    //自定义的单击事件
                    popWinShare = new MyPopWindown(MyOrderActivity.this, new PopWindownsOnClickListener());
                    //监听窗口的焦点事件，点击窗口外面则取消显示
                    popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                popWinShare.dismiss();
                            }

                        }
                    });
                }
                //设置默认获取焦点
                popWinShare.setFocusable(true);
                //以某个控件的x和y的偏移量位置开始显示窗口
                popWinShare.showAsDropDown(button, 0, 0);
                //如果窗口存在，则更新
                popWinShare.update();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            default:
                break;
        }
    }

    private void back() {
        // A "model" of 0 returns to MainActivity with model 3, and FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing MainActivity in the task; any other value, including the -1
        // default when the extra is missing, uses the normal back behavior.
        int mode = getIntent().getIntExtra("model", -1);
        if (mode == 0) {
            Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
            intent.putExtra("model", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            onBackPressed();
        }
    }

    private void orderPay(String orderId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.clear();
        map.put("orderId", orderId);
        // The response must hold "orderSn" and "accountsPay"; if either is missing, getString
        // throws JSONException and the user sees the generic network prompt instead of the payment
        // screen.
        ZKLApplication.getOkHttpClientManager().postRequest("https://www.shop.example/apis/payment/orderPay.action", map).enqueue(new UserDefinedCallback(this, progress) {
            @Override
            protected void requestSucess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String orderSn = jsonObject.getString("orderSn");
                    String accountsPay = jsonObject.getString("accountsPay");
                    // Starting the payment screen and finishing this one run on the main thread;
                    // once finished, this order list is no longer on the back stack behind the
                    // payment screen.
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(UIUtils.getContext(), PayTypeActivity.class);
                            intent.putExtra("orderSn", orderSn);
                            intent.putExtra("accountsPay", accountsPay);
                            startActivity(intent);
                            MyOrderActivity.this.finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
                }
            }
        });
    }

    //监听点击事件
    private class PopWindownsOnClickListener implements View.OnClickListener {

        /**
         * Maps each popup item to a MainActivity "model" index: shopping 2, personal center 3,
         * index 0, search 1; any other view id falls back to 0.
         */
        public void onClick(View v) {
            Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
            switch (v.getId()) {
                case R.id.shopping://购物
                    intent.putExtra("model", 2);
                    break;
                case R.id.personal_center://会员中心
                    intent.putExtra("model", 3);
                    break;
                case R.id.index://返回首页
                    intent.putExtra("model", 0);
                    break;
                case R.id.search://进入分类页面
                    intent.putExtra("model", 1);
                    break;
                default:
                    intent.putExtra("model", 0);
                    break;
            }
            startActivity(intent);
        }
    }

}
