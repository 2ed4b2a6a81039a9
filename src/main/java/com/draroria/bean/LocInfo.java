/*
 * Serializable location record that keeps coordinates, address and city as strings.
 */
package com.draroria.bean;

import java.io.Serializable;

/** 定位信息：经纬度、地址、城市 */
public class LocInfo implements Serializable {
	public String lat;
	public String lon;
	public String addr;
	public String city;
}
