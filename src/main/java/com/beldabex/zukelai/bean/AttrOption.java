/*
 * Serializable pair of an option text and a boxed Long id, which is null until set.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

public class AttrOption implements Serializable{
	public Long id;
	public String option;
}
