/*
 * Middle level of the help tree, with ids, names and its own child_list of HelpBean3.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

public class HelpBean2 {
	public String id;
	public List<HelpBean3>child_list;
	public String en_name;
	public String ch_name;
}
