// Stand-in for the Baidu location SDK: 定位参数；LocationClient 用到的只有定时定位间隔 scanSpan。
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;

	/** 定时定位的间隔（毫秒），0 表示只定位一次 */
	public int scanSpan;

	public void setPriority(int priority) {}

	public void setCoorType(String coorType) {}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {}

	public void setProdName(String prodName) {}
}
