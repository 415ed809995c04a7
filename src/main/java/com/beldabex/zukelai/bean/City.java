/*
 * City entry holding display text, a numeric value and its districts; the fields are public and
 * also exposed through getters.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/**
 * 市
 */
public class City {
    public String text;
    public int value;
    public List<District> children;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public List<District> getChildren() {
        return children;
    }
}
