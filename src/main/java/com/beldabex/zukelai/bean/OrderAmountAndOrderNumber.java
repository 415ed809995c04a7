/*
 * Payment result that holds a status code, a credits count, and the order amount and number as
 * text, behind getters and setters.
 */
package com.beldabex.zukelai.bean;

public class OrderAmountAndOrderNumber {

	/**
	 * isSuccess is compared against these three values, but nothing in the class restricts it to
	 * them.
	 */
	public static final int PAY_WAIT = 0;  //等待
	public static final int PAY_SUCCESS = 1; //成功
	public static final int PAY_FAILED = -1; //失败
	
	
	private int credits; //积分
	private int isSuccess; //0是wait   1是sucess  -1是fail
	private String order_amount; //订单合计
	private String order_number;  //哪个订单



	/**
	 * Argument order differs from field order because credits comes last, so new
	 * OrderAmountAndOrderNumber(PAY_SUCCESS, amount, number, 10) stores 10 credits with status 1.
	 */
	public OrderAmountAndOrderNumber(int isSuccess,String order_amount,String order_number, int credits) {
        this.credits = credits;
    	this.isSuccess = isSuccess;
		this.order_amount = order_amount;
		this.order_number = order_number;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	/**
	 * Does no check against the PAY_ constants, so any int is stored.
	 */
	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
}
