/*
 * Holds one product category with a string id and parent id, a name, an image URL and a nested
 * list of child categories, all read through getters.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/**
 * 商品分类，id和parent以String传给搜索结果页
 */
public class ProductCategory {
    private String id;
    private String parent;
    private String name;
    private String imgUrl;
    /**
     * Children use the same type, so a category tree can nest to any depth.
     */
    private List<ProductCategory> categorylist;

    public String getId() {
        return id;
    }

    public String getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<ProductCategory> getCategorylist() {
        return categorylist;
    }
}
