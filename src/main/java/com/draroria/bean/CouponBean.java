/*
 * Coupon reply holding only a status and a message; ok() means status "1".
 */
package com.draroria.bean;

public class CouponBean {
	public String status;
	public String msg;

	public boolean ok() {
		return "1".equals(status);
	}
}
