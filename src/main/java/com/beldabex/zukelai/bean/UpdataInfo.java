/*
 * Holds update metadata; versioncode is a String, so any numeric comparison has to parse it first.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

public class UpdataInfo {

    public String versioncode;
    public String versionname;
    public String description;
    public String url;
    public String title;

    public List<String> detailDescribe;
}
