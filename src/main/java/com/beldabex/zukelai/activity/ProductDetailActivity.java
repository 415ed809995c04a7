/*
 * Shows a product page in a WebView and connects it to native login, membership, cart and ordering
 * screens. Link loads for membership registration or login are intercepted: with a stored token
 * the user goes to ToVipActivity, and without one a login link opens LoginActivity. The page calls
 * back through the JS object exposed as "interaction"; each call moves to the main thread, checks
 * for a stored token, and then either posts the item to the cart, opens CreateOrderActivity, or
 * sends the user to log in. The back key steps through WebView history before leaving the screen.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {

    private WebView mWebView;
    private Map<String, String> sign = new HashMap<>();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_product_detail);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setTitle() {
        return R.string.prompt_productinfo;
    }

    @Override
    protected void initView() {
        // Reads the same "pro_url" key that OrderDetailActivity sets.
        String url = getIntent().getStringExtra("pro_url");
        mWebView = (WebView) findViewById(R.id.productdetail_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        url = HtmlHttpHelper.setWebViewUrl(url);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean resu = true;
                LogUtils.d("CESHI", "DEURL:::::::" + url);
                // The token is read on every intercepted load, so a login done in another screen
                // takes effect without recreating this one.
                String token = SharedPreferencesUtil.getString("token", null);
                // Example: with a token stored, ".../login.html" opens ToVipActivity rather than
                // the login screen; without one it opens LoginActivity, while a registerVip
                // memberinfo link falls through to default handling at the else below.
                if (url.contains("memberinfo.html?registerVip=registerVip") || url.contains("login")) {
                    LogUtils.d("CESHI", "ASDA");
                    if (token != null) {
                        LogUtils.d("CESHI", "ASDA1");
                        Intent intent = new Intent(UIUtils.getContext(), ToVipActivity.class);
                        startActivity(intent);
                    } else {
                        if (url.contains("login")) {
                            LogUtils.d("CESHI", "ASDA2");
                            Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            resu = super.shouldOverrideUrlLoading(view, url);
                        }
                    }

                } else {
                    resu = super.shouldOverrideUrlLoading(view, url);
                }
                return resu;
            }
        });
        // Only methods marked @JavascriptInterface on this object can be called from the page as
        // interaction.addShopping(...) and interaction.buy(...).
        mWebView.addJavascriptInterface(new JS(), "interaction");
    }

    /**
     * WebView calls these methods on a background thread, so each one posts its work to the main
     * looper before starting activities or sending the cart request.
     */
    final class JS {

        public JS() {
        }

        @JavascriptInterface
        public void addShopping(final String json) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("CESHI", "sas1::::" + json);
                    String token = SharedPreferencesUtil.getString("token", null);
                    if (token != null) {
                        LogUtils.d("dd", json);
                        addShoppingCart(json);
                    } else {
                        Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void buy(final String json) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("CESHI", "sas2::::" + json);
                    try {
                        // The JSON is parsed before the token check, so malformed input does
                        // nothing at all, not even the redirect to login.
                        JSONObject jsonObject = new JSONObject(json);
                        String token = SharedPreferencesUtil.getString("token", null);
                        if (token != null) {
                            Intent intent = new Intent(UIUtils.getContext(), CreateOrderActivity.class);
                            String items = jsonObject.getString("items");
                            String num = jsonObject.getString("num");
                            String buy_type = jsonObject.getString("buy_type");
                            // Example: items "A1", num "2", buy_type "1" become "A1:2:1:0", which
                            // CreateOrderActivity receives as the "items" extra.
                            items = items + ":" + num + ":" + buy_type + ":0";
                            LogUtils.d("CESHI", "items:::" + items);
                            intent.putExtra("items", items);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 将商品加入到购物车
     */
    private void addShoppingCart(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String time = UIUtils.getTime();
            // The stored token is RSA-decrypted with RSAUtils.privateKey and goes only into the
            // signed values, never into the request body itself.
            String token = RSAUtils.decrypt(SharedPreferencesUtil.getString("token", null), RSAUtils.privateKey, "UTF-8");
            // This local map, separate from the field of the same name, collects every value
            // covered by the signature, the token included.
            Map<String, String> sign = new HashMap<>();
            sign.put("token", token);
            sign.put("device_id", Util.getDeviceId());
            sign.put("uid", SharedPreferencesUtil.getString("uid", null));
            sign.put("app_id", "YOUR_APP_ID");
            sign.put("timestamp", time);
            sign.put("sku_id", jsonObject.getString("sku_id"));
            sign.put("num", jsonObject.getString("num"));
            sign.put("sale_props", jsonObject.getString("sale_props"));
            sign.put("buy_type", jsonObject.getString("buy_type"));
            String signSort = Util.sort(sign);
            // The MD5 of the string Util.sort builds from the signed values is sent as "sign".
            String md5 = Md5Utils.md5(signSort);
            // The body repeats the signed fields except the token, plus the sign; LinkedHashMap
            // keeps them in this order, and uid is null if none was stored.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("device_id", Util.getDeviceId());
            map.put("app_id", "YOUR_APP_ID");
            map.put("uid", SharedPreferencesUtil.getString("uid", null));
            map.put("timestamp", time);
            map.put("sign", md5);
            map.put("sku_id", jsonObject.getString("sku_id"));
            map.put("num", jsonObject.getString("num"));
            map.put("sale_props", jsonObject.getString("sale_props"));
            map.put("buy_type", jsonObject.getString("buy_type"));

            // OkHttp runs these callbacks on its own thread: onFailure for network errors, and
            // onResponse for any HTTP status.
            ZKLApplication.getOkHttpClientManager().post("http://www.shop.example/apis/cart/add.action", map).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads and closes the body, so it can be called only once; the
                    // server's "msg" text is then shown as a toast.
                    String json = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String msg = jsonObject.getString("msg");
                        ToastUtil.toast(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void setOnListener() {

    }

    /**
     * While the WebView has history, the back key goes back one page and is consumed; otherwise
     * the superclass handles it and the screen can close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resu = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面

            resu = true;
        } else {
            resu = super.onKeyDown(keyCode, event);
        }
        return resu;
    }
}
