/*
 * Points record whose numeric fields, including score and the order and user ids, are boxed
 * Integers that stay null until set.
 */
package com.beldabex.zukelai.bean;

/**
 * 积分实体类
 */
public class IntegralInfor {

    public String create_date;
    public String describe;
    public Integer id;
    public String modify_date;
    public Integer operator;
    public Integer order_id;
    public Integer score;
    public Integer uid;

}
