/*
 * Reply model for price and mileage estimates, plus a variant whose data is a plain string. Both
 * treat status "1" as success.
 */
package com.draroria.bean;

public class Bean {
	public String status;
	public String msg;
	public Data data;

	public boolean ok() {
		return "1".equals(status);
	}

	/** 预估价格与里程 */
	public static class Data {
		public String price;
		public String mileage;
	}

	/** data 为字符串的通用返回 */
	public static class Common {
		public String status;
		public String msg;
		public String data;

		public boolean ok() {
			return "1".equals(status);
		}
	}
}
