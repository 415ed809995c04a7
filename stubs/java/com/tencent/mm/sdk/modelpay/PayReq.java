/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq of the WeChat SDK (libammsdk.jar, which no registry serves):
 * the WeChat Pay request the payment screen builds from the server's prepay data.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
