/*
 * Serializable organizer record made of an int id and name, instruction and contactWay text.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

/**
 * 组织者
 * 
 */
public class OrganizerDetail implements Serializable {

	public int id;

	public String name;

	public String instruction;

	public String contactWay;
}
