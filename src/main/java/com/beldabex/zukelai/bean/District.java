/*
 * Plain holder for a district's display text, numeric value and its parent city's numeric value,
 * with getters for text and value.
 */
package com.beldabex.zukelai.bean;

/**
 * 区县，parentValue为所属的市（构造时传入的市名不用保存）
 */
public class District {
    public String text;
    public int value;
    public int parentValue;

    public District() {
    }

    public District(String text, int value, String parentText, int parentValue) {
        this.text = text;
        this.value = value;
        this.parentValue = parentValue;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
