/*
 * Coupon list with a separate countNum that is not derived from the list's size.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

public class CouponBean {
	public Integer countNum;
	public List<CouponInfo> coupons;
}
