/*
 * Groups a category's id, name and url with its list of entries, which stays null until assigned.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/**
 * 分类列表
 */
public class ServiceCategory {

    public int id;
    public String name;
    public String url;

    public List<ServiceCategoryInfor> result;
}
