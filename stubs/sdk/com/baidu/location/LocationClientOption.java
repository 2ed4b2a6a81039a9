// Stand-in for the Baidu location SDK: 定位参数；LocationClient 用到的是定时定位间隔 scanSpan。
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;

	public int priority;
	public String coorType;
	/** 定时定位的间隔（毫秒），0 表示只定位一次 */
	public int scanSpan;
	public boolean openGps;
	public String prodName;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}
