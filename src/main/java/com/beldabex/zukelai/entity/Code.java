/*
 * Shared constants: a string key named MODEL and an integer action code.
 */
package com.beldabex.zukelai.entity;

public interface Code {

    String MODEL = "model";

    /**
     * 去注册
     */
    int ACT_TO_REGIST = 1;
}
