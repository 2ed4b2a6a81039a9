/*
 * Driver reply with status and message, exposed through plain getters.
 */
package com.draroria.bean;

public class DriverBean {
	public String status;
	public String msg;

	public String getMsg() {
		return msg;
	}

	public String getStatus() {
		return status;
	}
}
