/*
 * Holds one province's display text, numeric value and its City children, all exposed through
 * getters.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/**
 * 省，数据来自assets/id.txt
 */
public class Province {
    public String text;
    public int value;
    public List<City> children;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public List<City> getChildren() {
        return children;
    }
}
