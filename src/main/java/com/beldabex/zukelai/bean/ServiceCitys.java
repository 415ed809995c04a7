/*
 * Holds one area's name, id and state, plus an isCheck selection flag that starts false.
 */
package com.beldabex.zukelai.bean;

public class ServiceCitys {

    public String name;

    public int id;

    public int state;

    public boolean isCheck;
}
