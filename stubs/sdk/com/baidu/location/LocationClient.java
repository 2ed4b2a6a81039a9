// Stand-in for the Baidu location SDK: 定位客户端。位置取自系统 LocationManager 最近一次的
// GPS 定位（没有则取网络定位），坐标照原样给出，不换算成百度坐标；结果在主线程交给监听器。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	// 定位一次
	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			BDLocation loc = currentLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(loc);
			}
		}
	};

	// 定时定位
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			locate.run();
			// Any positive scanSpan repeats here, whereas the Baidu SDK treats a span under 1000
			// ms as a single request.
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locate);
		if (option.scanSpan > 0) {
			handler.postDelayed(scan, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			// 尚未送出的一次定位与这次合并
			handler.removeCallbacks(locate);
			handler.post(locate);
		}
	}

	private BDLocation currentLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BDLocation loc = new BDLocation();
		Location fix = lastKnown(lm, LocationManager.GPS_PROVIDER);
		loc.locType = BDLocation.TypeGpsLocation;
		if (fix == null) {
			fix = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
			loc.locType = BDLocation.TypeNetWorkLocation;
		}
		if (fix == null) {
			loc.locType = 0;
			return loc;
		}
		loc.latitude = fix.getLatitude();
		loc.longitude = fix.getLongitude();
		loc.radius = fix.getAccuracy();
		loc.speed = fix.getSpeed();
		return loc;
	}

	// 没有定位权限时当作没有定位
	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		}
	}
}
