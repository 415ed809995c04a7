/*
 * Mutable, Serializable address record with public fields and no behaviour.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

public class AddressBean implements Serializable{
	public int id;
	public String create_date;
	public String modify_date;
	public String address;
	public String area;
	public String area_name;
	public String zip_code;
	public String summary;
	public String is_default;

	public String receiver_province_id;
	public String receiver_city_id;
	public String receiver_district_id;
	public String phone;
	public String consignee;
	public String remark;
	public String member;

	/**
	 * A plain flag that is false by default and kept apart from is_default; nothing here keeps the
	 * two in step.
	 */
	public boolean isSelect;

	
}
