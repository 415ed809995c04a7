/*
 * Serializable order-line product record that combines lease dates, prices, status, comments and
 * SKU properties in public fields, with no behaviour.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.List;

public class ProductInfor implements Serializable {

    public String apply_return_time;
    public String tenancy;
    public String imgurl1;
    public String path;
    public String customer_get_time;
    public String orders;
    public String lease_validate_time;
    public String refund;
    public Integer item_status;
    public String id;
    public String return_validate_time;
    public Integer eval_type;
    public String reason;
    public String sn;
    public String type;
    /**
     * Boxed, so it stays null rather than 0 when never set; lease_paid behaves the same way.
     */
    public Double deposit_paid;

    //订单状态
    public String order_status;
    public String order_refund;




    //出现在订单的详情界面
    public String imgurl2;
    public String account;
    public String thumbnail;
    public String isLease;
    public Double lease_paid;
    public String endTime;
    public String product;
    public String isReturn;
    public String startTime;
    public String buyType;
    public String freight;
    public String create_date;
    public String send_date;
    public String netpay;
    /**
     * price is a boxed Integer while deposit_paid and lease_paid are Doubles, so price cannot hold
     * a fractional amount.
     */
    public Integer price;

    public Integer quantity;
    public String instruction;
    public String nick_name;
    public String memberId;
    public String is_arayacak;

    /**
     * buy_type (Integer) and buyType (String) are separate fields, as are end_time/endTime and
     * start_time/startTime, and setting one never changes its twin.
     */
    public Integer buy_type; //租和买


    public String member;
    //出现租的模式
    public String end_time; //结束时间
    public String start_time; //开始时间
    public String full_name;

    //评论
    public List<Evaluate> commentlist;

    //商品后台出现问题的时候有
    public List<String> props;


    //商品一下字段
    public String sale_props;
    public String sku_id;
    public List<PropertyValueDetail> sku_props;
    public String sku;



}
