package com.beldabex.zukelai.bean;

import java.io.Serializable;

/**
 * 基本的 id and name
 * 
 */
public class JobTitle implements Serializable{

	public int id;

	public String name;
}
