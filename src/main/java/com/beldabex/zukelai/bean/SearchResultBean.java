/*
 * Holds one search result as public mutable fields with no methods, so callers assign values
 * directly; numbers default to zero and strings to null until set.
 */
package com.beldabex.zukelai.bean;

public class SearchResultBean {
    /**
     * dl : 长
     * d : 宽
     * q_s : 底数单位
     * b_t : 底数个数
     * d_t : 底数名称
     */

    public int id;
    public String pNa;
    public int procId;
    public int procPid;
    public double p;
    public double mp;
    public double dl;
    public double d;
    public String q_s;
    public int b_t;
    public String d_t;
    public String img;
    public String sNa;
    public int bid;
    public double ds;
    public boolean hStc;
    public int rq;
    public String brand;
    public String proCat;
    public String subhead;
    public String skuinfo;

}
