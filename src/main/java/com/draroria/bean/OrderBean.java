/*
 * Current-order reply model with no status helper. data holds the order's contact, route, timing
 * and booking fields as strings.
 */
package com.draroria.bean;

/** 司机当前订单 */
public class OrderBean {
	public String status;
	public String msg;
	public Data data;

	public static class Data {
		public String order_id;
		public String tel;
		public String order_type;
		public String contacts;
		public String subscribe_time;
		public String departure;
		public String end_time;
		public String destination;
		public String is_subscribe;
	}
}
