/*
 * Serializable record of one baby with boxed fields, so a missing value stays null instead of 0.
 * member_id can be set but has no getter.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

/**
 * 宝宝信息
 */
public class Baby implements Serializable {
    /**
     * Boxed Long, so a record not yet saved can carry a null id.
     */
    private Long id;
    private Long member_id;
    private String baby_name;
    private Long baby_gender; //0男 1女 2保密
    private String baby_birth; //yyyy-M-d

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMember_id(Long member_id) {
        this.member_id = member_id;
    }

    public String getBaby_name() {
        return baby_name;
    }

    public void setBaby_name(String baby_name) {
        this.baby_name = baby_name;
    }

    public Long getBaby_gender() {
        return baby_gender;
    }

    public void setBaby_gender(Long baby_gender) {
        this.baby_gender = baby_gender;
    }

    public String getBaby_birth() {
        return baby_birth;
    }

    public void setBaby_birth(String baby_birth) {
        this.baby_birth = baby_birth;
    }
}
