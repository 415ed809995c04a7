/*
 * Bundles the category, area and hot-entry lists; each list stays null until assigned.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/**
 * 专项服务数据
 */
public class SpecialServiceBean {

    public List<ServiceCategory> category;
    public List<ServiceCitys> area;
    public List<ServiceCategoryInfor> hot;
}
