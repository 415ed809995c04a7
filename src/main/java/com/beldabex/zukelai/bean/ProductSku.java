/*
 * Serializable SKU record with prices, stock counts and sale properties as public fields, where
 * boxed numbers stay null until set.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 商品具体规格 库存
 * */
public class ProductSku implements Serializable{

	
	
	public Long id;
	public String sn;
	public String sku;
	public String fullName;
	public Integer isMarket;
	public Integer isList;
	public Integer isNew;
	public Integer isOld;
	public Integer isLease;
	public Integer isSell;
	public Integer isRecommend;
	public Integer isBook;
	public String image;
	
	public Double price;
	public Double deposit; //保证金
	public Double depositPrice;
	public Double unitPrice;
	
	public Double vipPrice; //不用
	/**
	 * Rent price is text while price, deposit and unitPrice are Doubles, so comparing them means
	 * parsing this value first.
	 */
	public String rentPrice; //租赁价格（今日租金）
	public Double earnest;

	public String saleProps; //商品具体属性 具化到id=====20293:3259
	public String vids; //商品具体属性 具化到id=====20293=3259

	public Integer sales;
	/**
	 * Starts at 1, unlike the other boxed counts that start as null, so a new instance reports one
	 * unit of stock before any value is stored.
	 */
	public Integer stock=1; //总库存
	public Integer allocatedStock; //已占库存量
	public Integer stockWarning; //库存预警
	public String stockMemo; //备注
	public Double weight; //重量
	public String createDate; //存储时间
	public String modifyDate; //最后更新时间
	
	public Integer object_size;

	public List<SalePropList> salePropList;
	public int productId;  
	public String str_price; 
	/** 最高租赁价 给列表拿来用*/
	public Double priceMax; 
	/** 最低租赁价 给列表拿来用*/
	public Double priceMin; 
}
