/*
 * Serializable order submission result made of a success flag, code, id and whether the order
 * total was zero.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

public class OrderData implements Serializable{
    public boolean isSuccess;
    public String orderCode;
    public String orderId; //订单id
    public boolean isSubmitZero; //下单是否为0
}
