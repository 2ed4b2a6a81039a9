/*
 * Runs LocationService against the test server with driver 102 logged in, giving it either no fix
 * or a GPS fix through the shadow LocationManager. With no fix, nothing is stored, and a repeated
 * start replaces the location client. With a fix and no running order, the position, address and
 * city are stored and the client stops. Once driver 102 has a begun order, the service stops
 * itself and leaves the client running.
 */
package com.draroria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.draroria.TestHost;
import com.draroria.activity.LogoActivity;
import com.draroria.bean.LocInfo;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		TestHost.dataDir();
		Robolectric.buildActivity(LogoActivity.class).create(); // 照应用的做法复制 city.db
		TestHost.login("102", "13900000102", "0.00", "1");
	}

	private LocationService start(boolean fix) {
		// Only when fix is true is GPS enabled and a location at 31.2304, 121.4737 simulated;
		// otherwise the service starts with no location at all.
		if (fix) {
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(31.2304);
			l.setLongitude(121.4737);
			shadowOf(lm).simulateLocation(l);
		}
		return Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class))
				.create().startCommand(0, 1).get();
	}

	@Test
	public void driverFixIsStoredUploadedUnlessOrderRunsAndCityLookedUp() throws Exception {
		// 没有定位：什么都不存；客户端还在运行时闹钟再次启动服务，先停下它
		LocationService failed = start(false);
		shadowOf(Looper.getMainLooper()).idle();
		// No fix leaves the stored latitude null and the longitude 0.
		assertNull(SharedPrefUtil.getLocInfo().lat);
		assertEquals(0f, SharedPrefUtil.getLng(), 0);
		// The old client is kept because onStartCommand replaces mLocClient; a second start, id 2,
		// must stop the old one and start a new one.
		LocationClient first = failed.mLocClient;
		failed.onStartCommand(new Intent(app, LocationService.class), 0, 2);
		assertFalse(first.isStarted());
		assertTrue(failed.mLocClient.isStarted());

		LocationService s = start(true);
		// 没有执行中的订单：上传成功后定位客户端停下
		assertTrue(TestHost.idleUntil(() -> !s.mLocClient.isStarted() && "2".equals(SharedPrefUtil.getCityId())));
		LocInfo loc = SharedPrefUtil.getLocInfo();
		assertEquals("31.2304", loc.lat);
		assertEquals("121.4737", loc.lon);
		assertEquals("上海市黄浦区人民大道100号", loc.addr);
		assertEquals("上海", SharedPrefUtil.getCityName());
		// getLng and getLat return floats, compared exactly with the float forms of the fix.
		assertEquals(121.4737f, SharedPrefUtil.getLng(), 0);
		assertEquals(31.2304f, SharedPrefUtil.getLat(), 0);

		// 乘客下单，102 接单并开始：有执行中的订单，不上传，服务停止
		String order = TestHost.api("Driver_order/Api/add_order", "user_id", "1", "departure", "人民广场",
				"departur_x", "121.475", "departur_y", "31.232").getString("data");
		new YueDriverHelper().getAcceptOrder("102", order);
		// order_begin must succeed first, so the third start finds a running order.
		assertEquals("1", TestHost.api("Driver_order/Api/order_begin", "driver_id", "102", "order_id", order,
				"x_point", "121.475", "y_point", "31.232").getString("status"));
		LocationService t = start(true);
		// Unlike the no-order case, the service stops itself while its client is still started.
		assertTrue(TestHost.idleUntil(() -> shadowOf(t).isStoppedBySelf()));
		assertTrue(t.mLocClient.isStarted());
	}
}
