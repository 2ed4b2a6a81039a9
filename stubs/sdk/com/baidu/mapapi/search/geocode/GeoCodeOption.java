// Stand-in for the Baidu map search SDK: 地理编码的参数（城市和地址）。
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	public String city = "";
	public String address = "";

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
