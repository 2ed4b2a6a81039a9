// Stand-in for the Baidu map SDK: 定位图层的显示方式。
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
