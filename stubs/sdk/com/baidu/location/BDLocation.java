// Stand-in for the Baidu location SDK: 一次定位结果；没有定位时经纬度为 Double.MIN_VALUE。
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	/**
	 * The fields are public so tests set them directly, whereas the Baidu class keeps them private
	 * behind setters such as setLatitude.
	 */
	public double latitude = Double.MIN_VALUE;
	public double longitude = Double.MIN_VALUE;
	/** 精度半径（米） */
	public float radius;
	/** 速度（米/秒） */
	public float speed;
	/** 定位类型，没有定位时为 0 */
	public int locType;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getLocType() {
		return locType;
	}
}
