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

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	// 经纬度 → 地址
	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				try {
					List<Address> list = new Geocoder(YueDriverApplication.getInstance())
							.getFromLocation(option.location.latitude, option.location.longitude, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						String line = a.getAddressLine(0);
						result.address = line != null ? line : "";
						result.addressDetail.city = a.getLocality() != null ? a.getLocality() : "";
						result.error = SearchResult.ERRORNO.NO_ERROR;
					}
				} catch (IOException e) {
					// 查不到：保持 RESULT_NOT_FOUND
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
	}

	// 城市 + 地址 → 经纬度
	public void geocode(final GeoCodeOption option) {
		new Thread() {
			@Override
			public void run() {
				final GeoCodeResult result = new GeoCodeResult();
				try {
					List<Address> list = new Geocoder(YueDriverApplication.getInstance())
							.getFromLocationName(option.city + option.address, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						String line = a.getAddressLine(0);
						result.location = new LatLng(a.getLatitude(), a.getLongitude());
						result.address = line != null ? line : "";
						result.error = SearchResult.ERRORNO.NO_ERROR;
					}
				} catch (IOException e) {
					// 查不到：保持 RESULT_NOT_FOUND
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
	}
}
