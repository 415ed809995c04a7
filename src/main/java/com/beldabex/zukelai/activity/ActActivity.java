/*
 * Shows a web page for a flash-sale item with a buy button whose label, colour and clickability
 * come from a countdown request sent in initData. The page URL and the screen title arrive as
 * intent extras. Tapping the button checks for a stored login token, then asks the purchase-judge
 * endpoint whether buying is allowed and, on success, opens order creation with a fixed item
 * string. Both requests share the inherited map and progress dialog, and the countdown response is
 * applied to the button on the main thread.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.BaseWebActivity;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;
import com.beldabex.zukelai.view.CustomWebView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActActivity extends BaseWebActivity {
    private RelativeLayout event;
    private TextView buy;
    private static final String TAG = "ActActivity";
    private String url;

    /**
     * Both endpoints receive the inherited map as POST parameters, and each caller clears the map
     * first so keys from the other request are not sent.
     */
    private String countdownUrl = "http://m.shop.example/apis/panic/countdown.action";
    private String panicBuyJudgeUrl = "http://m.shop.example/apis/panic/panicbuyjudge.action";
    private String mTitle;

    @Override
    protected void onResume() {
        // Hides a progress dialog still showing from a request when the screen comes back to the
        // foreground.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onResume();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initIntent() {
        // Either extra may be absent, and then url or the title returned by setTitle is null.
        url = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
    }

    @Override
    protected Object setTitle() {
        return mTitle;
    }

    @Override
    protected void initParams() {
        super.initParams();
        event = (RelativeLayout) findViewById(R.id.event);
        buy = (TextView) findViewById(R.id.buy);
        RelativeLayout foot1 = (RelativeLayout) findViewById(R.id.foot1);

        Util.getNet();

        // The event bar becomes visible only when the application's NETWORK_LINK_INTERRUPT flag is
        // false after Util.getNet() runs.
        if (!ZKLApplication.NETWORK_LINK_INTERRUPT) {
            event.setVisibility(View.VISIBLE);
        }
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;

        // Both sizes come from the display width. On a 1080-pixel-wide screen the footer is 1080/2
        // + 100 = 640 pixels and the buy button is 540 pixels, pinned to the right edge.
        int footWidth = width / 2 + 100;
        int buyWidth = width / 2;

        foot1.setLayoutParams(new RelativeLayout.LayoutParams(footWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buyWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        buy.setLayoutParams(lp);
        buy.setOnClickListener(this);

    }

    @Override
    protected void setWebView(CustomWebView mWeb) {
        LogUtils.d(TAG, url);
        mWeb.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                // A null or empty saved token counts as logged out, so the user only sees a prompt
                // to log in first and no request is sent.
                String token = SharedPreferencesUtil.getString("token", null);
                if (!TextUtils.isEmpty(token)) {
                    toBuy();
                } else {
                    ToastUtil.toast("请先登录");
                }
                break;
        }
        super.onClick(v);
    }

    private void toBuy() {
        map.clear();
        map.put("items", "148");
        progress.show();
        ZKLApplication.getOkHttpClientManager().post(panicBuyJudgeUrl, map).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(TAG, e.toString());
                progress.dismiss();
                ToastUtil.toast("数据同步失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progress.dismiss();
                String json = response.body().string();
                LogUtils.d(TAG, json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String msg = "";
                    // This is a plain substring test on the raw text. When it fails, msg stays
                    // empty and a failed judgement then shows an empty toast.
                    if (json.contains("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    // A missing isSuccess key throws JSONException, which is only printed, so
                    // neither the order screen nor a toast appears.
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    if (isSuccess) {
                        Intent intent = new Intent(UIUtils.getContext(), CreateOrderActivity.class);
                        // The order screen receives the same fixed item string on every successful
                        // judgement.
                        intent.putExtra("items", "148:1:1:4001");
                        startAct(intent);
                    } else {
                        ToastUtil.toast(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        map.clear();
        map.put("skuID", "148");
        progress.show();
        ZKLApplication.getOkHttpClientManager().post(countdownUrl, map).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(TAG, e.toString());
                progress.dismiss();
                ToastUtil.toast("数据同步失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progress.dismiss();
                String json = response.body().string();
                LogUtils.d(TAG, json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // OkHttp delivers this callback off the main thread, so the button is changed
                    // inside runInMainThread. The state is read first and captured as a final
                    // local.
                    final int state = jsonObject.getInt("state");
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // States 0, 2 and 3 make the button unclickable, labelled stay tuned,
                            // sold out and still a chance. State 1 shows buy now on red. Any other
                            // value leaves the button as laid out.
                            switch (state) {
                                case 0:
                                    buy.setText("敬请期待");
                                    buy.setBackgroundColor(UIUtils.getColor(R.color.color_34b865));
                                    buy.setClickable(false);
                                    break;
                                case 1:
                                    buy.setText("立即抢购");
                                    buy.setBackgroundColor(UIUtils.getColor(R.color.color_d5120c));
                                    break;
                                case 2:
                                    buy.setText("已抢完");
                                    buy.setBackgroundColor(UIUtils.getColor(R.color.color_707072));
                                    buy.setClickable(false);
                                    break;
                                case 3:
                                    buy.setText("还有机会");
                                    buy.setClickable(false);
                                    buy.setBackgroundColor(UIUtils.getColor(R.color.color_707072));
                                    break;
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
