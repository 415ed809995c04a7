/*
 * Attribute with its AttrOption choices plus selectID and selectData fields, which nothing here
 * links to that list.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

public class Attribute {
	public String selectData;
	public int id;
	public String name;
	public List<AttrOption> attrOption;
	public int selectID;
}
