package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 商品属性实体
 * */
public class SalePropList implements Serializable{

	
	
	public String createDate;
	public String modifyDate;
	public Long id; //属性(颜色 尺码) 的id
	public String name; //属性(颜色 尺码) 的名称
	public Integer propertyIndex; //属性(颜色 尺码)的排序
	
	public String currentAtt; //当前选择属性
	public Integer currentId; //当前选择id
	
	public Integer orders;
	
	public Integer productCategory;
	
	public List<AttrOption> attrOption=new ArrayList<AttrOption>(); //属性颜色 尺码option的详细信息
	
	
}
