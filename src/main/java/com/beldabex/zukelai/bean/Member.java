/*
 * Serializable user profile in which every field except bear_status is a String. Values such as
 * point, point_total, gender and dates therefore arrive as text, and callers must parse them.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

/**
 * 用户信息
 *
 *
 */
public class Member implements Serializable {

    public String address;
    public String area;
    public String create_date;
    public String del_state;
    public String email;
    public String expected_date;
    public String expire_mobile;
    public String gender;
    public String id;
    public String is_activate;
    public String is_member;
    public String member_rank;
    public String mobile;
    public String modify_date;
    public String nick_name;
    public String password;
    public String point;
    public String point_total;
    public String safeKey_email;
    public String safeKey_mobile;
    public String username;
    public String card_number;
    public String path;
    public String birth;
    public String area_name;  //省市区名称
    public String name;
    /**
     * The only primitive field, so it reads 0 rather than null when it is never set.
     */
    public int bear_status;
}
