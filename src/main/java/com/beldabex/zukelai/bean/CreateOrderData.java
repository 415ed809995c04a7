package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable order-preparation data that gathers addresses, cart items, coupons, score and
 * totals into public fields, with no behaviour.
 */
public class CreateOrderData implements Serializable{
    public List<AddressBean> addresses; //多个地址列表
    public Integer score; //用户积分值
    /**
     * Stored on its own rather than computed from addresses, and nothing here keeps it equal to
     * addresses.size().
     */
    public int addresseCount; //地址个数
    public List<ShoppingCartView> productItems; //购物车商品列表
    public String rentContractP; //租金合约服务费
    public Double total_cost; //总的金额，包括服务费
    public String uid; //用户名
    public int total_num;
    public List<CouponInfo> coupons; 
    public int couponNum;
    /**
     * Starts as true, unlike the other boolean fields, so a new instance needs freight until it is
     * set to false.
     */
    public boolean isNeedFreight=true;
    public int login_status;
    public boolean isBigSize;
    public Double totalWeight;
}
