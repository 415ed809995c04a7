/*
 * Product page data in which ProductInfoDto carries the base product with its images, attributes
 * and every SKU combination, while ProductSkuDtoMap maps String keys to per-SKU stock, image and
 * rent price. The nested types are non-static inner classes, so each one needs an enclosing
 * ProductDetails instance and holds a reference to it.
 */
package com.beldabex.zukelai.bean;

import java.util.List;
import java.util.Map;

public class ProductDetails {
    public ProductInfoDtoInfor ProductInfoDto;
    public Map<String, ProductSkuMapInfor> ProductSkuDtoMap;

    public boolean isRent;
    public int commentNum;
    public int proNum =0;
    /**
     * Kept separately from ProductInfoDto.totalStock, and nothing here keeps the two equal.
     */
    public int tock; //总库存
    public double initRentPrice;

    //商品基本信息
    public class ProductInfoDtoInfor {
        public int id;
        public String name;        //商品完整名称（包括副标题）
        public String subhead;    //商品副标题
        public String productCode;
        public String productCategoryName;
        public String productCategoryParentName;
        public String productBrandInfoNameCn;
        public double marketPrice;   //零售价
        public int totalStock;    //总库存
        public List<ProImg> productImages;    //商品图片
        public List<Attribute> attribute; //属性
        public List<Attribute> attributeSku;   //规格属性    颜色尺码分类
        public List<SkuResource> skuResource;    //所有规格组合
        public List<String> introduction;  //商品详情
    }


    //商品图片
    public class ProImg {
        public String large;    //大图图片地址，900x900
        public String medium;  //中图图片地址，400x400
    }

    //规格属性和数量
    public class SkuResource {
        public int id;          //商品规格id
        public double price;    //租赁时候的价格
        public double vipPrice; //不用
        public int stock;       //库存
        public double deposit;
    }

    //sku和商品对应表
    public class ProductSkuMapInfor {
        public int id;   //唯一id（规格属性标识） 如skuid
        public String image;
        public int stock;
        /**
         * Rent price is a String here while SkuResource.price is a double, so comparing them needs
         * parsing first.
         */
        public String rentPrice; //租赁价格（今日租金）
        public int rentDays;
    }
}
