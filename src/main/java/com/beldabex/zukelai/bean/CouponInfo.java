/*
 * Serializable coupon record whose natural order ranks coupons by discount, highest first, then by
 * end time and then by start time as ascending strings, with a missing time sorted after a present
 * one.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

public class CouponInfo implements Serializable, Comparable<CouponInfo>{
	public long id;
	public long couponid;
	public String couponName;
	public int coupon_type;
	public String desc;
	public String startTime;
	public String endTime;
	public String email;
	public String mobile;
	public int uid;
	public int autoApply;
	public int activity_type;
	public String receiveTime;
	public int discount;
	public int use_type;
	public String code;
	public int amountLimit;

	public int couponStatus;
	public String categoryIds;
	public String itemIds;
	public String useTime;
	public int buzSource;
	public int orderId;
	public boolean isExpire;
	public int publishAmount;
	@Override
	public int compareTo(CouponInfo another) {
		if (this.discount != another.discount) {
			// Subtraction gives descending order: discounts 20 and 10 yield 10 - 20 = -10, so the
			// 20 coupon comes first.
			return another.discount - this.discount;
		}else if (this.endTime != null ? !this.endTime.equals(another.endTime) : another.endTime != null) {
			// Times are compared as text, so a null end time here returns 1 and sorts last.
			return this.endTime == null ? 1 : another.endTime == null ? -1 : this.endTime.compareTo(another.endTime);
		}else if (this.startTime != null ? !this.startTime.equals(another.startTime) : another.startTime != null) {
			return this.startTime == null ? 1 : another.startTime == null ? -1 : this.startTime.compareTo(another.startTime);
		} else {
			return 0;
		}
	}
}
