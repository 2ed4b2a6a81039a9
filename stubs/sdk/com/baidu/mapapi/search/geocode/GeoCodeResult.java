// Stand-in for the Baidu map search SDK: 地理编码结果；找不到时 location 为 null、地址为空串。
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	public LatLng location;
	public String address = "";

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
