/*
 * Outer shell only; the nested data class holds the logged-in user's fields.
 */
package com.draroria.bean;

/** 登录用户 */
public class UserBean {
	public static class data {
		public String user_id;
		public String tel;
		public String money;
		// 用户类型，"1" 为司机
		public String type;
	}
}
