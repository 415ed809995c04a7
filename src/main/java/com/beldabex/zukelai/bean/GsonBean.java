/*
 * Response wrapper that pairs a code and msg string with one Member payload in data.
 */
package com.beldabex.zukelai.bean;

public class GsonBean {
    public String code;
    public Member data;
    public String msg;

}
