/*
 * A Robolectric shadow for Geocoder that answers with fixed data. Every reverse lookup returns one
 * address with one address line and a city locality. Every name lookup returns one coordinate
 * pair: the first pair when the name ends with a fixed street suffix, the second otherwise. The
 * max argument is ignored.
 */
package com.draroria;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 宿主手机的地理编码服务（robolectric.properties 启用；替身每次新建 Geocoder，ShadowGeocoder 的结果按实例存）：
 * 经纬度都答人民广场的地址；地址名：四川北路在北，其余在南京东路
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, "上海市黄浦区人民大道100号");
		a.setLocality("上海市");
		return Collections.singletonList(a);
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		Address a = new Address(Locale.CHINA);
		boolean north = name.endsWith("四川北路1500号");
		// Latitude and longitude both come from the same suffix test, so each name gets one whole
		// pair.
		a.setLatitude(north ? 31.265 : 31.237);
		a.setLongitude(north ? 121.483 : 121.48);
		return Collections.singletonList(a);
	}
}
