// Stand-in for the Baidu map search SDK: 地理编码检索。结果来自系统的 android.location.Geocoder，
// 在后台线程查询，在主线程交给监听器。
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.draroria.YueDriverApplication;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	/** 一次检索：向 Geocoder 问什么，查到的第一个地址（查不到为 null）怎样交给监听器 */
	private interface Lookup {
		List<Address> ask(Geocoder geocoder) throws IOException;

		void deliver(Address found);
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	// 释放：尚未交出的结果不再交给监听器
	public void destroy() {
		listener = null;
	}

	// 经纬度 → 地址
	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		lookUp(new Lookup() {
			@Override
			public List<Address> ask(Geocoder geocoder) throws IOException {
				return geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
			}

			@Override
			public void deliver(Address a) {
				ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				if (a != null) {
					String line = a.getAddressLine(0);
					result.address = line != null ? line : "";
					result.addressDetail.city = a.getLocality() != null ? a.getLocality() : "";
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	// 城市 + 地址 → 经纬度
	public void geocode(final GeoCodeOption option) {
		lookUp(new Lookup() {
			@Override
			public List<Address> ask(Geocoder geocoder) throws IOException {
				// The city is only put in front of the address text, while the Baidu SDK takes it
				// as a separate search filter.
				return geocoder.getFromLocationName(option.city + option.address, 1);
			}

			@Override
			public void deliver(Address a) {
				GeoCodeResult result = new GeoCodeResult();
				if (a != null) {
					String line = a.getAddressLine(0);
					// These coordinates stay as the platform Geocoder gives them and are not
					// converted to the Baidu coordinates the SDK returns.
					result.location = new LatLng(a.getLatitude(), a.getLongitude());
					result.address = line != null ? line : "";
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	private void lookUp(final Lookup lookup) {
		new Thread() {
			@Override
			public void run() {
				Address found = null;
				try {
					List<Address> list = lookup.ask(new Geocoder(YueDriverApplication.getInstance()));
					if (list != null && !list.isEmpty()) {
						found = list.get(0);
					}
				} catch (IOException e) {
					// 查不到：保持 RESULT_NOT_FOUND
				}
				final Address a = found;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							lookup.deliver(a);
						}
					}
				});
			}
		}.start();
	}
}
