/*
 * Meter reply model with no ok() helper; status is read through getStatus. All amounts and
 * distances arrive as strings.
 */
package com.draroria.bean;

/** 计价器：费用、余额、优惠券、里程、单价 */
public class IncomeBean {
	public String status;
	public String msg;
	public Data data;

	public String getMsg() {
		return msg;
	}

	public String getStatus() {
		return status;
	}

	public static class Data {
		public String total_price;
		public String money;
		public String coupon_price;
		public String type;
		public String distance;
		public String price;
		public String km;
	}
}
