/*
 * Serializable speaker record made of an int id plus image, memo and name text.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

/**
 * 主讲人信息
 * 
 */
public class KeynoteSpeaker implements Serializable {

	public int id;

	public String image;

	public String memo;

	public String name;
}
