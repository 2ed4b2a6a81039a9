/*
 * Takes one location fix per start and passes it along. onStartCommand replaces the previous Baidu
 * location client and geocoder, onReceiveLocation caches the coordinates in shared preferences and
 * asks for a reverse geocode, and onGetReverseGeoCodeResult updates the saved city and address.
 * For users whose stored type is "1", each fix also asks the server about an order in progress,
 * then either uploads the coordinates or stops the service. The latitude and longitude fields
 * carry the fix from the location callback into the later network and geocode callbacks.
 */
package com.draroria.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.bean.Bean;
import com.draroria.bean.LocInfo;
import com.draroria.db.AddressDBHelper;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.NetUtil;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;

public class LocationService extends Service implements BDLocationListener,
		OnGetGeoCoderResultListener {
	private String TAG = "LocationService";

	private Context context;
	// 地址搜索
	GeoCoder mSearch = null;

	LocationClient mLocClient;
	private static final int SCAN_TIME = 10000; // 10s
	private LocInfo mLocInfo = new LocInfo();
	private String latitude;
	private String longitude;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each alarm start creates a fresh GeoCoder and LocationClient; the previous start's client
		// is stopped and its GeoCoder released first.
		stopBaiduLocService();
		if (mSearch != null) mSearch.destroy();
		initSearch();
		startBaiduLocService();
		Log.i(TAG, "LocationService");
		return START_REDELIVER_INTENT;
	}

	public void startBaiduLocService() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);
		option.setCoorType("bd09ll"); // bd09ll:百度坐标系
		// A span of 0 requests a single fix per start rather than periodic updates; the repetition
		// comes from the three-minute alarm.
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	// 初始化地址搜索
	public void initSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	private void saveLocInfo() {
		SharedPrefUtil.setLocInfo(mLocInfo);
	}

	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
			// mSearch is released only when a location client exists.
			mSearch.destroy();
			mSearch = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	// 接收位置改变的消息
	public void onReceiveLocation(BDLocation loc) {
		double lat = loc.getLatitude();
		double lon = loc.getLongitude();
		Log.i(TAG, "他么的经纬度" + lat + "csddc" + lon);
		// Baidu reports Double.MIN_VALUE for both coordinates when positioning fails; such a fix
		// leaves the cached location untouched and skips geocoding.
		if (lat == Double.MIN_VALUE && lon == Double.MIN_VALUE) {
			// 定位失败
			return;
		}
		// Stored as strings because both the upload request and the later geocode callback read
		// these fields.
		latitude = String.valueOf(lat); // 纬度
		longitude = String.valueOf(lon);// 经度

		mLocInfo.lat = latitude;
		mLocInfo.lon = longitude;
		saveLocInfo();
		// 列表、广告按这里存的经纬度取附近的数据
		SharedPrefUtil.setLng((float) lon);
		SharedPrefUtil.setLat((float) lat);

		if (SharedPrefUtil.getType().equals("1")) {

			// 判断司机当前是否有执行中的订单
			LoadExecutionOrder();
			Log.i(TAG, "type" + SharedPrefUtil.getType());
		}
		// 逆地址编码。通过经纬度来查找相对详细的地址信息。
		LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
		// Built from the double values on loc, not from the float copies saved above, so no
		// precision is lost.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	// 判断司机是否有执行中的订单
	public void LoadExecutionOrder() {
		String url = "Driver/Api/execution_order";
		// params is one shared RequestParams, so keys added by LoadUpload, such as x_point and
		// y_point, are still present in later requests from this instance.
		params.put("driver_id", SharedPrefUtil.getLoginBean().user_id);
		YueDriverHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "司机执行中的订单：" + content);
				Bean.Common bean = JSON.parseObject(content, Bean.Common.class);
				// When the response is not ok the position is uploaded; when it is ok the service
				// stops without uploading, and onDestroy then stops the location client.
				if (!bean.ok()) {
					// 将司机当前的经纬度上传给后台
					LoadUpload(longitude, latitude);
				} else {
					stopSelf();

				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i(TAG, "司机执行中的订单异常：" + content);
			}
		});
	}

	RequestParams params = new RequestParams();

	private void stopBaiduLocService() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * x_point receives the longitude and y_point the latitude, as passed by LoadExecutionOrder.
	 */
	public void LoadUpload(final String x_point, final String y_point) {
		String url = "Driver_order/Api/driver_upload_location";// 司机实时上传司机所在位置的经纬度
		params.put("driver_id", SharedPrefUtil.getLoginBean().user_id);
		params.put("x_point", x_point);
		params.put("y_point", y_point);

		YueDriverHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i(TAG, "后台实时上传司机经纬度:" + x_point + "," + y_point + "   "
						+ content);
				// Only a successful upload stops the location client; on failure it keeps running
				// until the next start or onDestroy.
				stopBaiduLocService();
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i(TAG, "后台实时上传司机经纬度yichang:" + content);
			}
		});
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	@Override
	// 地址转经纬度
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null) {
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}
	}

	@Override
	// 反地址编码
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		Log.i(TAG, "locationservice" + result.toString());
		String city = null;
		try {
			if (NetUtil.checkNet(context)) {
				if (result!= null&&!StringUtil.isBlank(result.getAddressDetail().city)) {
					city = result.getAddressDetail().city;
					// Drops the last character of the city name, so "上海市" becomes "上海", the form
					// compared with and stored as the saved city name.
					String cur_city = city.substring(0, city.length() - 1);
					// setShare runs only when the city changed, avoiding a database lookup on
					// every fix.
					if (!SharedPrefUtil.getCityName().equals(cur_city)) {
						setShare(cur_city);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Needs no network check; it sets coordinates, address and the full city name, so
		// mLocInfo.city keeps the suffix that the saved city name drops.
		if (!StringUtil.isBlank(result.getAddress())) {
			mLocInfo.lat = latitude;
			mLocInfo.lon = longitude;
			mLocInfo.addr = result.getAddress();
			mLocInfo.city = result.getAddressDetail().city;

			saveLocInfo();
		}
	}

	// 如果城市发生变化时，就执行if中的语句
	private void setShare(String cur_city) {
		SharedPrefUtil.setCityName(cur_city);
		AddressDBHelper db = AddressDBHelper.getInstance(context);
		// The city id is looked up by the shortened name and saved next to it.
		String cur_city_id = db.getCurCityID(cur_city);
		SharedPrefUtil.setCityId(cur_city_id);
		db.close();
	}
}
