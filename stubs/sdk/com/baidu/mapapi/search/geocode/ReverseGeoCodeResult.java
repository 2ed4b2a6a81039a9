// Stand-in for the Baidu map search SDK: 反地理编码结果；找不到时地址和城市为空串。
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public String address = "";
	public AddressComponent addressDetail = new AddressComponent();

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/**
	 * Baidu's also has province, district and street fields.
	 */
	public static class AddressComponent {
		public String city = "";
	}
}
