/*
 * Holds one cart line's item, SKU, price and selection data, and is Serializable so it can be
 * passed between components.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车商品展示
 */
public class ShoppingCartView implements Serializable {
    public long id;
    public long item_id;
    public String thumbnail;
    public String item_name;
    public long category_id;
    public double rentPrice;
    public double expire_refund;
    public long sku_id;
    public long uid;
    public String update_time;
    public List<PropertyValueDetail> sku_props;
    public String sale_props;
    public ProductSku sku_info;
    /**
     * Quantity starts at 1, so a new line counts as one unit until it is changed.
     */
    public long num = 1;
    public double marketPrice;
    /**
     * Boxed Double, so it stays null until set, unlike the primitive price fields.
     */
    public Double netPay; // 实际支付
    /**
     * New lines start selected.
     */
    public boolean isSelection = true;
    public boolean isLogin;
    public boolean login;
    /**
     * Boxed Integer, so null means the buy type was never set.
     */
    public Integer buy_type;

}
