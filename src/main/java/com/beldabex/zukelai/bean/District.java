package com.beldabex.zukelai.bean;

/**
 * 区县，parentText/parentValue为所属的市
 */
public class District {
    public String text;
    public int value;
    public String parentText;
    public int parentValue;

    public District() {
    }

    public District(String text, int value, String parentText, int parentValue) {
        this.text = text;
        this.value = value;
        this.parentText = parentText;
        this.parentValue = parentValue;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
