/*
 * Starts an Alipay payment on a background thread as soon as the object is built, then turns the
 * SDK's result string into a callback on the thread this Handler belongs to. The worker thread
 * calls the SDK and posts a message tagged SDK_PAY_FLAG. handleMessage reads the result status and
 * calls afterPay with PAY_SUCCESS, PAY_WAIT or PAY_FAILED. Subclasses only implement afterPay.
 */
package com.beldabex.zukelai.entity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.beldabex.zukelai.utils.AliPayResult;

/**
 * 处理阿里支付
 */
public abstract class AliPayHandler extends Handler {
    private static final int SDK_PAY_FLAG = 1;
    private
    Activity mActivity;
    private final String mOrderInfor;

    public static final int PAY_WAIT = 0;
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = -1;

    public AliPayHandler(Activity activity, String orderInfor) {
        mOrderInfor = orderInfor;
        mActivity = activity;
        // Both fields must be set before this call, because the worker thread started by pay()
        // reads them.
        pay();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                AliPayResult payResult = new AliPayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                payResult.getResult();
                // "9000" maps to PAY_SUCCESS and "8000" maps to PAY_WAIT; any other status,
                // including null, maps to PAY_FAILED.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    afterPay(PAY_SUCCESS);
                } else if (TextUtils.equals(resultStatus, "8000")) {// 交易结果等待状态
                    afterPay(PAY_WAIT);
                } else {
                    afterPay(PAY_FAILED);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 支付完成后回调
     */
    public abstract void afterPay(int way);

    /**
     * 调用阿里支付
     */
    public void pay() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // The SDK call runs on the worker thread rather than the main thread; its result
                // string is what AliPayResult parses in handleMessage.
                String result = alipay.pay(mOrderInfor, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage queues the result to this Handler's thread, so afterPay runs there
                // and not on the worker.
                sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        // 必须调用start方法开启此线程，才能实行run方法的内容
        payThread.start(); // 开启线程
    }
}
