/*
 * Top level of a help tree, where each entry has ids, names and a child_list of HelpBean2.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/** 帮助基本类 */
public class HelpBean {

	public String id;
	public String en_name;
	public String ch_name;
	 public List<HelpBean2>child_list;
}
