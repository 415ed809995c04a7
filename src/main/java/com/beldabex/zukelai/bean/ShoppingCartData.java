/*
 * Holds a cart's totals, its item list and the user session fields; total_cost is kept as text
 * while total_num is an int.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车数据
 */
public class ShoppingCartData implements Serializable {

    public String total_cost;
    public int total_num;
    public List<ShoppingCartView> cartItems;

    public String uid;
    public String modulus;
    public int login_status;
}
