/*
 * Payment request parameters held as public strings, apart from the int payment_type. total_fee is
 * text rather than a number, and the class carries key strings alongside the request fields.
 */
package com.beldabex.zukelai.bean;

public class PayData {
	
	public int payment_type;
	public String seller_id;
	public String sign_type;
	public String subject;
	
	public String body;
	public String _input_charset;
	public String notify_url;
	public String partner;
	public String service ;
	public String out_trade_no;
	
	public String total_fee;
	public String sign;
	public String zkl_privatekey;
	public String zkl_publickey;
	public String zfb_publickey;
	
}
