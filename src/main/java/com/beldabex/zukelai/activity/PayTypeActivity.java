/*
 * Payment screen for an order. It shows the order number, order amount and amount due from intent
 * extras. On confirm it records the pending order in ZKLApplication and requests payment
 * parameters for Alipay or WeChat Pay. Alipay results come back through AliPayHandler.afterPay,
 * which marks the stored record and opens WXPayEntryActivity with an alipay flag; WeChat results
 * go to that same activity. Both request methods reuse the map filled by pay(), so they must only
 * be called from there.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.OrderAmountAndOrderNumber;
import com.beldabex.zukelai.bean.PayData;
import com.beldabex.zukelai.entity.AliPayHandler;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.OkHttpClientManager;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 选择支付方式并支付订单
 */
public class PayTypeActivity extends ZKLBaseActivity {
    private static final String TAG = "PayTypeActivity";
    private TextView mTv_orderSn;
    private TextView mTv_cost;
    private TextView mTv_accountsPay;
    private RadioGroup mRg_payType;
    private Button mBt_pay;
    private OkHttpClientManager mOkHttpClientManager;
    /**
     * WeChat API handle, created and registered in initData before any press of the pay button can
     * use it.
     */
    private IWXAPI api;

    private String orderSn;// 订单号
    private String accountsPay;// 实付款
    private String cost;// 订单金额

    @Override
    protected void setView() {
        setContentView(R.layout.activity_pay_type);
    }

    @Override
    protected void initIntent() {
        orderSn = getIntent().getStringExtra("orderSn");
        accountsPay = getIntent().getStringExtra("accountsPay");
        // 下单时传的是double，开通会员时传的是String，订单列表不传
        Object costExtra = getIntent().getExtras().get("cost");
        // A Double is formatted with two decimals, so 12.5 gives "12.50" and 3.0 gives "3.00". Any
        // other object uses toString. With no cost extra, the amount due is shown as the order
        // amount.
        if (costExtra instanceof Double) {
            cost = new DecimalFormat("######0.00").format(costExtra);
        } else if (costExtra != null) {
            cost = costExtra.toString();
        } else {
            cost = accountsPay;
        }
    }

    @Override
    protected Object setTitle() {
        return "选择支付方式";
    }

    @Override
    protected void initParams() {
        mTv_orderSn = (TextView) findViewById(R.id.pay_order_sn);
        mTv_cost = (TextView) findViewById(R.id.pay_cost);
        mTv_accountsPay = (TextView) findViewById(R.id.pay_accounts);
        mRg_payType = (RadioGroup) findViewById(R.id.pay_type_group);
        mBt_pay = (Button) findViewById(R.id.pay_confirm);
    }

    @Override
    protected void initListener() {
        mBt_pay.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mOkHttpClientManager = ZKLApplication.getOkHttpClientManager();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registers the app id with WeChat so later sendReq calls in wxPay are accepted.
        api.registerApp("YOUR_WECHAT_APP_ID");
        mTv_orderSn.setText(orderSn);
        // Both amounts are shown with a ¥ prefix. accountsPay is displayed exactly as received,
        // with no formatting.
        mTv_cost.setText("￥" + cost);
        mTv_accountsPay.setText("￥" + accountsPay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_confirm:
                pay();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void pay() {
        int checkedId = mRg_payType.getCheckedRadioButtonId();
        // RadioGroup returns -1 when no button is checked.
        if (checkedId == -1) {
            ToastUtil.toast("支付方式不能为空");
            return;
        }
        // 支付结果页面从这里读取金额和订单号
        ((ZKLApplication) getApplication()).setmAmountAndNumber(new OrderAmountAndOrderNumber(
                OrderAmountAndOrderNumber.PAY_WAIT, accountsPay, orderSn, 0));
        // Cleared first so that only orderSn is sent to either payment endpoint.
        map.clear();
        map.put("orderSn", orderSn);
        // Any checked id other than pay_alipay falls through to WeChat Pay.
        if (checkedId == R.id.pay_alipay) {
            aliPay();
        } else {
            wxPay();
        }
    }

    /**
     * 支付宝支付：获取支付参数后调起支付宝
     */
    private void aliPay() {
        mOkHttpClientManager.postRequest("http://m.shop.example/apis/payment/aliPay.action", map)
                .enqueue(new ZKLCallback(this, mBt_pay, progress) {
                    @Override
                    protected void requestSucess(String json) {
                        LogUtils.d(TAG, "aliPay:" + json);
                        // PayData carries the fields Alipay needs, including the sign produced by
                        // the server.
                        PayData payData = new Gson().fromJson(json, PayData.class);
                        // Constructed only for its side effects and not stored. Its afterPay
                        // override passes the way value unchanged into the stored order record.
                        new AliPayHandler(PayTypeActivity.this, getOrderInfo(payData)) {
                            @Override
                            public void afterPay(int way) {
                                ((ZKLApplication) getApplication()).getmAmountAndNumber().setIsSuccess(way);
                                // One result page serves both payment methods; the alipay extra
                                // tells it the call came from Alipay.
                                Intent intent = new Intent(UIUtils.getContext(), WXPayEntryActivity.class);
                                intent.putExtra("alipay", true);
                                startAct(intent);
                            }
                        };
                    }
                });
    }

    /**
     * 微信支付：获取预支付信息后调起微信，结果由WXPayEntryActivity处理
     */
    private void wxPay() {
        mOkHttpClientManager.postRequest("http://m.shop.example/apis/payment/wxPay.action", map)
                .enqueue(new ZKLCallback(this, mBt_pay, progress) {
                    @Override
                    protected void requestSucess(String json) {
                        LogUtils.d(TAG, "wxPay:" + json);
                        try {
                            // Each key is read with getString, so a missing key throws
                            // JSONException. The user then sees the generic network message and
                            // WeChat is not opened.
                            JSONObject jsonObject = new JSONObject(json);
                            PayReq req = new PayReq();
                            req.appId = jsonObject.getString("appid");
                            req.partnerId = jsonObject.getString("partnerid");
                            req.prepayId = jsonObject.getString("prepayid");
                            req.nonceStr = jsonObject.getString("noncestr");
                            req.timeStamp = jsonObject.getString("timestamp");
                            req.packageValue = jsonObject.getString("package");
                            req.sign = jsonObject.getString("sign");
                            api.sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
                        }
                    }
                });
    }

    /**
     * 按支付宝的格式拼接订单信息，签名由服务端生成
     */
    private String getOrderInfo(PayData payData) {
        String sign = payData.sign;
        try {
            // If encoding fails, the raw sign is kept, since sign was preset to it.
            sign = URLEncoder.encode(payData.sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        // Builds key="value" pairs joined by &, such as partner="P"&seller_id="S"&…, with the
        // encoded sign followed by sign_type at the end.
        sb.append("partner=\"").append(payData.partner).append("\"")
                .append("&seller_id=\"").append(payData.seller_id).append("\"")
                .append("&out_trade_no=\"").append(payData.out_trade_no).append("\"")
                .append("&subject=\"").append(payData.subject).append("\"")
                .append("&body=\"").append(payData.body).append("\"")
                .append("&total_fee=\"").append(payData.total_fee).append("\"")
                .append("&notify_url=\"").append(payData.notify_url).append("\"")
                .append("&service=\"").append(payData.service).append("\"")
                .append("&payment_type=\"").append(payData.payment_type).append("\"")
                .append("&_input_charset=\"").append(payData._input_charset).append("\"")
                .append("&sign=\"").append(sign).append("\"")
                .append("&sign_type=\"").append(payData.sign_type).append("\"");
        return sb.toString();
    }
}
