/*
 * Serializable property value with pid and vid ids, the property name, value text and an icon URL.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

/**
 * 属性的时候有
 * 
 */
public class PropertyValueDetail implements Serializable {

    public String pname;
    public Integer isenum;
    public String value;
    public Integer format;
    public Long vid;
    public Long pid;
    public String icon_url;
    
}
