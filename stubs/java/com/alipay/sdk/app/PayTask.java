/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (alipaySdk jar, which no registry serves), together
 * with the Alipay billing service behind it. pay(orderInfo, …) answers in Alipay's result format
 * resultStatus={…};memo={…};result={…}, and the answer is unpaid: 6001, cancelled by the user. Only a test's own
 * call to setNextResultStatus("9000") makes the next pay() answer paid; it holds for one payment only.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** 用户中途取消 */
    private static final String STATUS_CANCELLED = "6001";
    private static final String STATUS_PAID = "9000";

    private static String sNextResultStatus = STATUS_CANCELLED;

    public PayTask(Activity activity) {
    }

    /** 仅供测试：下一次 pay() 的 resultStatus（"9000" = 已支付）；之后又回到取消 */
    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeNextResultStatus() {
        String status = sNextResultStatus;
        sNextResultStatus = STATUS_CANCELLED;
        return status;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = takeNextResultStatus();
        String memo = STATUS_CANCELLED.equals(status) ? "用户中途取消" : "";
        String result = STATUS_PAID.equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
