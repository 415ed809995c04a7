/*
 * Hosts a web page in a WebView whose title, URL rewriting, toolbar extras and back-key behaviour
 * are all chosen by the integer "model" extra read in initIntent. setTitle both picks the title
 * and may rewrite url, and setWebView loads url, so a rewrite only reaches the page if setTitle
 * runs before setWebView. Pages for product details, events and order management also get an
 * "interaction" JavaScript bridge that can open evaluation, cart and order screens. Product
 * details add a share dialog that fetches share data from the server when none is cached, then
 * hands it to ShareUtils for WeChat, QQ, Weibo or the clipboard. Share results return through
 * onResponse, onNewIntent and onActivityResult.
 */
package com.beldabex.zukelai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.BaseWebActivity;
import com.beldabex.zukelai.entity.CustomWebViewClient;
import com.beldabex.zukelai.entity.ShareButtonItemInformation;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.HtmlHttpHelper;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.Md5Utils;
import com.beldabex.zukelai.utils.QQShare;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.ShareUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;
import com.beldabex.zukelai.view.CustomWebView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有JS交互的WebView
 */
public class WebViewActivity extends BaseWebActivity implements IWeiboHandler.Response {

    /**
     * Page kinds passed as the "model" extra; each value selects a branch in setTitle,
     * initToolBar, setWebView, setBt, back and the back-key handling.
     */
    public static final int PRODUCT_DETAILS = 1;
    public static final int ABOUT_ZKL = 2;
    public static final int SEARCH_RESULT = 3;
    public static final int EVENT = 4;
    public static final int RENTAL_MALL = 5;
    public static final int MEMBER_MALL = 6;
    public static final int COUPONS = 7;
    public static final int ORDER_MANAGEMENT = 8;
    public static final int ORDER_DETAILS = 9;
    public static final int LEASE_CONTRACT = 10;
    public static final int LOGISTICS_INFORMATION = 11;
    public static final int MY_ORDER = 12;
    public static final int HELP_CENTER = 13;
    public static final int LEASE_NOTES = 14;


    /**
     * Defaults to -1 when the extra is absent, which matches no case, so setTitle returns 0 and
     * url is loaded exactly as given.
     */
    private int model;
    /**
     * Starts as the raw "url" extra; setTitle may replace it with the HtmlHttpHelper.setWebViewUrl
     * form before setWebView loads it.
     */
    private String url;
    private String mTitle;

    /**
     * WeChat API handle returned by the most recent WeChat share; it is assigned only in
     * startShare.
     */
    private IWXAPI api;

    /**
     * Set by a QQ friend or QQ Zone share; onActivityResult forwards results to the QQ SDK only
     * while this is non-null.
     */
    private QQShare qqShare;

    /**
     * 微博微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * 分享工具类
     */
    private ShareUtils shareUtils;

    /**
     * Share data cache; once all four are non-empty, share buttons skip the server request and
     * share straight away.
     */
    private String htmlUrl;
    private String picUrl;
    private String htmlTitle;
    private String htmlDescription;
    /**
     * Last path segment of the product URL, sent as "prodcutid" when share data is fetched; it is
     * set only in the PRODUCT_DETAILS branch of setTitle.
     */
    private String mProducutid;

    /**
     * startShare shows the progress dialog, and only the copy path dismisses it there, so a dialog
     * still showing when the user returns to this screen is closed here.
     */
    @Override
    protected void onResume() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onResume();
    }

    /**
     * ShareUtils receives the progress dialog and the Weibo API value at construction; a later
     * Weibo share replaces the field with the API that ShareUtils returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (mWeiboShareAPI != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            }
        }
        shareUtils = new ShareUtils(this, progress, mWeiboShareAPI);


    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_web_view);
    }

    /**
     * The "title" extra is used only by the event, rental mall and member mall pages, which show
     * it as given.
     */
    @Override
    protected void initIntent() {
        model = getIntent().getIntExtra("model", -1);
        url = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
    }

    /**
     * Only the member mall changes the toolbar: it hides the base button and shows a lease-notes
     * entry that onClick opens as a LEASE_NOTES page.
     */
    @Override
    protected void initToolBar() {
        super.initToolBar();
        switch (model) {
            case MEMBER_MALL:
                findViewById(R.id.button).setVisibility(View.GONE);
                findViewById(R.id.lease_notes_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.lease_notes).setOnClickListener(this);
                break;
        }
    }

    /**
     * Returns either a string resource id (an int) or, for event and mall pages, the raw title
     * string; an unknown model returns 0. Several branches also rewrite url as a side effect.
     */
    @Override
    protected Object setTitle() {
        LogUtils.d("CESHI", "setTitle" + model);
        int title = 0;
        switch (model) {
            case PRODUCT_DETAILS:
                ImageView share = (ImageView) findViewById(R.id.share);
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(this);
                title = R.string.prompt_productinfo;
                // For example "a/b/123" splits into a, b, 123, giving product id "123"; a trailing
                // "/" gives an empty last piece that split drops, so "a/b/" yields "b".
                String[] split = url.split("/");
                mProducutid = split[split.length - 1];
                url = HtmlHttpHelper.setWebViewUrl(url);
                LogUtils.d("CESHI", url);
                break;
            case ABOUT_ZKL:
                title = R.string.prompt_about_zkl;
                break;
            case SEARCH_RESULT:
                title = R.string.prompt_search;
                // The search page has no toolbar, so back navigation comes only from the hardware
                // back key, which steps through web history.
                toolbar.setVisibility(View.GONE);
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
            case EVENT:
            // These three return before any URL rewriting, so their URL is loaded unchanged.
            case RENTAL_MALL:
            case MEMBER_MALL:
                return mTitle;
            case COUPONS:
                title = R.string.prompt_me_coupon;
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
            case ORDER_MANAGEMENT:
                title = R.string.prompt_myorder;
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
            case ORDER_DETAILS:
                title = R.string.prompt_myorder_info;
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
            case LEASE_CONTRACT:
                title = R.string.prompt_rentcontract;
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
            case LOGISTICS_INFORMATION:
                title = R.string.prompt_logisticsinfo;
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
            case MY_ORDER:
                title = R.string.prompt_myorder;
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
            case HELP_CENTER:
                title = R.string.prompt_me_helpcenter;
                // Here the extra is a path, not a full URL: a path such as "/help/1.html" becomes
                // the fixed site origin plus that path plus "?platform=androidapp", and only then
                // goes through setWebViewUrl.
                url = HtmlHttpHelper.setWebViewUrl("http://m.rentshop.example" + url + "?platform=androidapp");
                break;
            case LEASE_NOTES:
                title = R.string.lease_notes;
                url = HtmlHttpHelper.setWebViewUrl(url);
                break;
        }
        return title;
    }

    /**
     * Every page gets the "local_obj" bridge; only product details, events and order management
     * also get "interaction", so pages of other models cannot call evaluate, cart or buy.
     */
    @Override
    protected void setWebView(CustomWebView mWeb) {
        LogUtils.d("CESHI", "CustomWebView:" + url);
        mWeb.loadUrl(url);
        mWeb.setWebViewClient(new CustomWebViewClient(this));
        mWeb.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        switch (model) {
            case PRODUCT_DETAILS:
            case EVENT:
            case ORDER_MANAGEMENT:
                mWeb.addJavascriptInterface(new JS(), "interaction");
                break;
        }

    }

    /**
     * Exposed to page scripts as "local_obj"; showSource only logs whatever HTML string the page
     * passes in.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {
            LogUtils.d("HTML", html);
        }
    }


    /**
     * inPage must be computed before back(), because back() may call goBack and change what
     * canGoBack reports. On a search page with history, the event is consumed after stepping back
     * one page. In every other case it still reaches super after back() has run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 网页搜索能后退时只后退一页，不关闭界面
            boolean inPage = model == SEARCH_RESULT && mWeb.canGoBack();
            back();
            if (inPage) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For MY_ORDER this opens MainActivity with model 3 and CLEAR_TOP, which removes activities
     * above an existing MainActivity. For search it steps back only when history exists and never
     * finishes. Every other model finishes.
     */
    private void back() {
        LogUtils.d("CESHI", "BACK" + model);
        if (model == MY_ORDER) {
            Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
            intent.putExtra("model", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if(model == SEARCH_RESULT){
            if (mWeb.canGoBack()) {
                mWeb.goBack();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns this activity's class name relative to the app package.
     */
    public String getClassN() {
        return getLocalClassName();
    }

    /**
     * Share opens the bottom share dialog. Lease notes opens a new instance of this activity with
     * model LEASE_NOTES and a fixed notes page URL.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                back();
                break;
            case R.id.share:
                createDialog(this, R.style.custom_dialog);
                break;
            case R.id.lease_notes:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("model", LEASE_NOTES);
                intent.putExtra("url", "http://m.rentshop.example/act/act13.html?platform=androidapp");
                startAct(intent);
                break;
        }
    }


    /**
     * 分享界面部分
     */

    private class ShareGridViewAdapter extends BaseAdapter {
        /**
         * Dialog that each share button closes once it has been tapped.
         */
        private Context mContext;
        private List<ShareButtonItemInformation> mList;
        private Dialog mCustomlDialog;

        public ShareGridViewAdapter(List<ShareButtonItemInformation> list, Context context, Dialog
                customDialog) {
            mList = list;
            mContext = context;
            mCustomlDialog = customDialog;
        }

        @Override
        public int getCount() {
            // One grid cell per share item, in list order.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the Holder stored as the view's tag when a recycled view is passed in; otherwise
         * it inflates the item layout and looks up its button. The click listener is rebound on
         * every call, so it always refers to the item at the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ShareButtonItemInformation item = mList.get(position);
            Holder holder = null;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout
                        .share_dialog_grid_view_item_layout, null);
                holder.button = (Button) convertView.findViewById(R.id
                        .share_dialog_grid_view_item_button);
            }
            holder.button.setText(item.getText());
            holder.button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable
                    (item.getPicId()), null, null);
            /**
             * shareType 0微信好友(WXSceneSession) 1朋友圈(WXSceneTimeline) 2QQ好友 3新浪微博 4QQ空间 5复制链接
             */
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares immediately only when all four cached fields are non-empty; if any
                    // one is empty, the whole set is fetched again.
                    if (!TextUtils.isEmpty(htmlTitle) && !TextUtils
                            .isEmpty(htmlDescription) &&!TextUtils
                            .isEmpty(picUrl) &&!TextUtils
                            .isEmpty(htmlUrl)) {
                        startShare(picUrl,"",htmlUrl,htmlTitle,
                                htmlDescription,item.getShareType());
                    } else {
                        // map is shared with other requests, so it is cleared first to avoid
                        // sending leftover keys.
                        map.clear();
                        map.put("device_id", Util.getDeviceId());
                        map.put("app_id", "YOUR_APP_ID");
                        map.put("prodcutid",mProducutid);

                        ZKLApplication.getOkHttpClientManager()
                                .post("http://m.rentshop.example/apis/share/prodcutShare.action",
                                        map).enqueue(new ZKLCallback(WebViewActivity.this,
                                progress) {
                            @Override
                            protected void requestSucess(String json) {
                                // Fields are assigned one by one, so a missing key can leave the
                                // cache partly filled; the all-fields check above then forces a
                                // new request on the next tap.
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    htmlTitle = jsonObject.getString("pname");
                                    htmlDescription = jsonObject.getString("ptitle");
                                    picUrl = jsonObject.getString("pimgurl");
                                    htmlUrl = jsonObject.getString("pdetailurl");
                                    startShare(picUrl,"",htmlUrl,htmlTitle,htmlDescription,
                                            item.getShareType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    requestFail();
                                }
                                LogUtils.d("CESHI",json);
                            }
                        });
                    }
                    // Runs on both paths straight after the share or request starts, so the dialog
                    // closes without waiting for the network result.
                    mCustomlDialog.dismiss();
                }
            });

            convertView.setTag(holder);
            return convertView;
        }

        /**
         * View holder kept in the row view's tag so a recycled row skips findViewById.
         */
        private class Holder {
            private Button button;
        }
    }

    /**
     * 分享界面
     *
     * @return 分享对话框
     */
    public Dialog createDialog(Context context, int style) {
        // Builds a full-width dialog pinned to the bottom left of the screen, with a grid of share
        // targets and a cancel button. The context must be an Activity, because its window manager
        // supplies the screen width.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 得到加载view
        LinearLayout myDialogView = (LinearLayout) inflater.inflate(R.layout
                .share_dialog_layout, null);
        // 创建自定义样式Dialog
        final Dialog customDialog = new Dialog(context, style);
        WindowManager.LayoutParams localLayoutParams = customDialog.getWindow().getAttributes();
        // 设置window属性
        localLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        localLayoutParams.x = -1;// 设置x坐标
        localLayoutParams.y = ViewGroup.LayoutParams.WRAP_CONTENT;// 设置y坐标
        // Setting the minimum width to the display width makes the sheet span the whole screen.
        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        myDialogView.setMinimumWidth(screenWidth);
        customDialog.onWindowAttributesChanged(localLayoutParams);
        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);
        customDialog.setCanceledOnTouchOutside(false);
        // 可以用"返回键"取消
        customDialog.setCancelable(true);
        // This later call overrides the false set above, so a touch outside the dialog does
        // dismiss it.
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setContentView(myDialogView);
        GridView shareGridView = (GridView) myDialogView.findViewById(R.id.share_grid_view);

        // Each item is created with the list passed in, and the adapter reads from that same list,
        // so the grid shows items in these call orders: Weibo, QQ friend, WeChat friend, Moments,
        // QQ Zone, copy link.
        List<ShareButtonItemInformation> list = new ArrayList<>();
        new ShareButtonItemInformation(R.drawable.sina, "新浪微博", ShareButtonItemInformation.SINA_WEIBO, list);
        new ShareButtonItemInformation(R.drawable.qq, "QQ好友", ShareButtonItemInformation.QQ_FRIEND, list);
        new ShareButtonItemInformation(R.drawable.weixinhaoyou, "微信好友", ShareButtonItemInformation.WEIXIN_FRIEND, list);
        new ShareButtonItemInformation(R.drawable.pengyouquan, "朋友圈", ShareButtonItemInformation.WEIXIN_FRIEND_CIRCLE, list);
        new ShareButtonItemInformation(R.drawable.icon_qzone, "QQ空间", ShareButtonItemInformation.QQ_QZONE, list);
        new ShareButtonItemInformation(R.drawable.icon_copy, "复制链接", ShareButtonItemInformation.COPY, list);

        ShareGridViewAdapter adapter = new ShareGridViewAdapter(list, this, customDialog);
        shareGridView.setAdapter(adapter);

        Button cancel = (Button) myDialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        // The dialog is shown only while the activity is not finishing; the dialog is returned
        // either way.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                customDialog.show();
            }
        }

        return customDialog;
    }

    /**
     * 供网页调用的JS接口：评价、加入购物车、购买
     */
    final class JS {

        public JS() {

        }


        /**
         * Expects JSON with "orderItemId" and "type". With a stored non-empty token it opens the
         * evaluation list with extras "type" and "id"; otherwise it opens login. JSON is parsed
         * before the token check, so malformed input only logs and opens neither screen.
         */
        @JavascriptInterface
        public void orderTypeAndId(final String json){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("CESHI","orderTypeAndId::::"+json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String token = SharedPreferencesUtil.getString("token",null);
                        LogUtils.d("CESHI","" + TextUtils.isEmpty(token));
                        if (!TextUtils.isEmpty(token)){
                            Intent intent = new Intent(UIUtils.getContext(),EvalyateCentreProductListActivity.class);
                            String orderItemId = jsonObject.getString("orderItemId");
                            int type = jsonObject.getInt("type");
                            intent.putExtra("type",type);
                            intent.putExtra("id",orderItemId);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(UIUtils.getContext(),LoginActivity.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Posts the raw JSON to addShoppingCart, which parses it and sends the cart request.
         */
        @JavascriptInterface
        public void addShopping(final String json) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("CESHI","sas1::::"+json);
                    addShoppingCart(json);
                }
            });
        }


        /**
         * With a stored non-empty token, it builds a colon-joined order string for
         * CreateOrderActivity; otherwise it opens login. For example items "88", num "2", buy_type
         * "1" and no rentDateID give "88:2:1:0".
         */
        @JavascriptInterface
        public void buy(final String json) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("CESHI","sas2::::"+json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String token = SharedPreferencesUtil.getString("token",null);
                        LogUtils.d("CESHI","" + TextUtils.isEmpty(token));
                        if (!TextUtils.isEmpty(token)){
                            Intent intent = new Intent(UIUtils.getContext(),CreateOrderActivity.class);
                            String items = jsonObject.getString("items");
                            String num = jsonObject.getString("num");
                            String buy_type = jsonObject.getString("buy_type");
                            if (jsonObject.has("rentDateID")){
                                String rentDateID = jsonObject.getString("rentDateID");
                                items += ":"+num+":"+buy_type+":"+rentDateID;
                            }else{
                                items += ":"+num+":"+buy_type+":"+"0";
                            }
                            LogUtils.d("CESHI","items:::"+items);
                            intent.putExtra("items",items);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(UIUtils.getContext(),LoginActivity.class);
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
     * 订单支付接口请求数据
     */
    public void orderPay(String orderId) {
        // A local map is used here, so this request never touches the shared map used by the share
        // request.
        Map<String, String> map = new LinkedHashMap<>();
        map.clear();
        LogUtils.d("CESHI",orderId);
        map.put("orderId", orderId);
        // On success the response must carry orderSn and accountsPay; if either is missing, only a
        // stack trace is printed and nothing opens.
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.rentshop.example/apis/payment/orderPay.action", map)
                .enqueue(new ZKLCallback(this,progress) {
                    @Override
                    protected void requestSucess(String json) {
                        // 含有唯一支付交易编号为orderSn，合计实付款为accountsPay
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            final String orderSn = jsonObject.getString("orderSn");
                            final String accountsPay = jsonObject.getString("accountsPay");
                            // Starting the pay screen and finishing this page are posted to the
                            // main thread, after the values are read in the callback.
                            UIUtils.runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(UIUtils.getContext(),
                                            PayTypeActivity.class);
                                    intent.putExtra("orderSn",orderSn);
                                    intent.putExtra("accountsPay",accountsPay);
                                    startAct(intent);
                                    finish();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected void setBt() {
        // Only the lease contract page hides the base class's bottom button.
        if (model == LEASE_CONTRACT) {
            button.setVisibility(View.GONE);
        }
    }



    /**
     * 添加到购物车
     */
    private void addShoppingCart(String json) {
        // The sign map holds the decrypted token plus every field posted below. Util.sort
        // serialises it, and its MD5 is sent as "sign". The form itself carries no token, only uid
        // and sign. Both maps use the same timestamp value, so the signed and posted timestamps
        // always match.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String time = UIUtils.getTime();
            String token = RSAUtils.decrypt(SharedPreferencesUtil.getString("token", null),
                    RSAUtils.privateKey, "UTF-8");
            Map<String, String> sign = new HashMap<>();
            sign.put("token", token);
            sign.put("device_id", Util.getDeviceId());
            sign.put("uid", SharedPreferencesUtil.getString("uid", null));
            sign.put("app_id", "YOUR_APP_ID");
            sign.put("timestamp", time);
            // A missing sku_id, num, sale_props or buy_type in the page JSON throws and is caught
            // at the bottom, so no request is sent.
            sign.put("sku_id", jsonObject.getString("sku_id"));
            sign.put("num", jsonObject.getString("num"));
            sign.put("sale_props", jsonObject.getString("sale_props"));
            sign.put("buy_type", jsonObject.getString("buy_type"));
            String signSort = Util.sort(sign);
            String md5Sign = Md5Utils.md5(signSort);

            Map<String, String> map = new LinkedHashMap<>();
            map.put("device_id", Util.getDeviceId());
            map.put("app_id", "YOUR_APP_ID");
            map.put("uid", SharedPreferencesUtil.getString("uid", null));
            map.put("timestamp", time);
            map.put("sign", md5Sign);
            map.put("sku_id", jsonObject.getString("sku_id"));
            map.put("num", jsonObject.getString("num"));
            map.put("sale_props", jsonObject.getString("sale_props"));
            map.put("buy_type", jsonObject.getString("buy_type"));
            // A network failure shows the generic network-error toast; any reply shows the
            // server's "msg" field; a reply without "msg" only prints a trace.
            ZKLApplication.getOkHttpClientManager().post("http://m.rentshop.example/apis/cart/add.action", map)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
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


    /**
     * Weibo returns share results through a new intent; they are forwarded only after a Weibo
     * share has set the API.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mWeiboShareAPI != null) {
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    /**
     * 接收微博客户端返回的分享结果。
     *
     * @param baseResp 微博响应数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    ToastUtil.productShareToast(R.string.share_success, R.drawable.share_duigou);
                    dismissProgress();
                    break;
                case 1:
                    ToastUtil.productShareToast(R.string.share_cancel, R.drawable.failed);
                    dismissProgress();
                    break;
                case 2:
                    ToastUtil.productShareToast(R.string.share_failed, R.drawable.failed);
                    dismissProgress();
                    break;
            }
        }
    }

    /**
     * Forwards to the QQ SDK listener when the request code equals that constant or the result is
     * OK, and only if a QQ share was started here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ分享回调
        if ((requestCode == 11101 || resultCode == Activity.RESULT_OK) && qqShare != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqShare.getQqShareListener());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 根据用户选择分享的对象调用相应的方法并传回给前台已选中的信息
     *
     * @param title       分享标题
     * @param description 分享摘要
     * @param shareType   分享到0微信好友(WXSceneSession) 1微信朋友圈(WXSceneTimeline) 2QQ好友 3新浪微博 4QQ空间 5复制链接
     */
    public void startShare(String picUrl, String shareContent, String url, String title, String
            description, int shareType) {
        // The progress dialog shows before dispatch. The copy branch closes it at once; for the
        // other branches it stays open until a result callback or onResume closes it. The returned
        // SDK handles are kept in fields so those callbacks can reach them.
        progress.show();
        switch (shareType) {
            case ShareButtonItemInformation.WEIXIN_FRIEND:
            case ShareButtonItemInformation.WEIXIN_FRIEND_CIRCLE:
                api = shareUtils.WXShare(picUrl, shareContent, url, title, description, shareType);
                break;
            case ShareButtonItemInformation.QQ_FRIEND:
                qqShare = shareUtils.qqShare(picUrl, shareContent, url, title, description);
                break;
            case ShareButtonItemInformation.SINA_WEIBO:
                mWeiboShareAPI = shareUtils.sinaWbShare(picUrl, shareContent, url, title, description,
                        shareType);
                break;
            case ShareButtonItemInformation.QQ_QZONE:
                qqShare = shareUtils.qqShareZone(picUrl, shareContent, url, title, description);
                break;
            case ShareButtonItemInformation.COPY:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // The copy option puts only the page URL on the clipboard; title, picture and
                // description are not used.
                cmb.setText(url);
                ToastUtil.toast("链接已经复制");
                dismissProgress();
                break;
        }

    }

    /**
     * Joins type with the current time in milliseconds, or returns the milliseconds alone when
     * type is null; for example "img" becomes "img" followed by the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf
                (System.currentTimeMillis());
    }

}
