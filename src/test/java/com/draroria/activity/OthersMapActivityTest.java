/*
 * Tests the map screen that shows park, repair or rent-car markers for listType 1 to 3. Markers
 * must appear only after the background fetch and a main-thread idle, and a screen destroyed
 * before its fetch must draw none. Each marker must sit at its item's coordinates and open that
 * item's detail screen. The locate button must centre the map on a new fix and save it. The
 * helpers open, items and tap are public, so other tests can reuse them.
 */
package com.draroria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.activity.custom.ParkActivityTest;
import com.draroria.activity.custom.ParkDetailActivity;
import com.draroria.activity.custom.RentCarDetailActivity;
import com.draroria.activity.custom.RepairDetailActivity;
import com.draroria.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OthersMapActivityTest {
	/** 已登录、手机在人民广场、主页存下了位置时打开某类地图，等 n 个标注放好并放大 */
	public static OthersMapActivity open(int listType, final int n) throws Exception {
		// ParkActivityTest prepares the login and the stored position.
		ParkActivityTest.userAtPeopleSquare();
		OthersMapActivity a = Robolectric.buildActivity(OthersMapActivity.class,
				new Intent().putExtra("listType", listType)).setup().get();
		final BaiduMap map = map(a);
		// The test fails if the map does not reach exactly n overlays at zoom 17 within about 15
		// s.
		assertTrue(TestHost.idleUntil(() -> map.getOverlays().size() == n && map.getMapStatus().zoom == 17f));
		return a;
	}

	static BaiduMap map(OthersMapActivity a) {
		return ((MapView) a.findViewById(R.id.mapview)).getMap();
	}

	/** 各标注带的条目，标注在条目的坐标上 */
	public static Object[] items(OthersMapActivity a, String key) throws Exception {
		List<Overlay> markers = map(a).getOverlays();
		Object[] items = new Object[markers.size()];
		for (int i = 0; i < items.length; i++) {
			Marker m = (Marker) markers.get(i);
			// Each marker's extra bundle holds its item under key; the item's y_point and x_point
			// strings are parsed and must match the marker's latitude and longitude exactly.
			items[i] = m.getExtraInfo().getSerializable(key);
			Class<?> c = items[i].getClass();
			assertEquals(Double.parseDouble((String) c.getField("y_point").get(items[i])), m.getPosition().latitude, 0);
			assertEquals(Double.parseDouble((String) c.getField("x_point").get(items[i])), m.getPosition().longitude, 0);
		}
		return items;
	}

	/** 手机上点中地图的第 i 个标注，返回它打开的界面 */
	public static Intent tap(OthersMapActivity a, int i) {
		// Taps the marker on the map; the return value is null if no activity was started.
		map(a).tap((Marker) map(a).getOverlays().get(i));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void markersForItemsWithCoordinatesOpenDetailsAndLocateCentres() throws Exception {
		String[] titles = { "停车位置", "修车位置", "租车位置" };
		String[] keys = { "parkInfo", "repairCarInfo", "rentcar" };
		String[] names = { "park_name", "repair_name", "lease_name" };
		int[] nameIds = { R.id.tv_park, R.id.tv_park, R.id.tv_rentcar_name };
		List<Class<? extends Activity>> details = Arrays.asList(ParkDetailActivity.class,
				RepairDetailActivity.class, RentCarDetailActivity.class);
		int[] counts = { 11, 3, 3 }; // 种子里有一个修车点没有坐标
		// 列表在 AsyncTask 的后台线程（没有 Looper）上取，回调仍在主线程：主线程空转前没有标注；
		// 取到之前关掉的界面，迟到的列表不画到销毁的地图上
		ParkActivityTest.userAtPeopleSquare();
		List<Runnable> background = new ArrayList<Runnable>();
		// Captures AsyncTask background work instead of running it, so the test picks when it runs
		// and on which thread.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ActivityController<OthersMapActivity> shown = Robolectric.buildActivity(OthersMapActivity.class).setup();
		ActivityController<OthersMapActivity> closed = Robolectric.buildActivity(OthersMapActivity.class).setup();
		// This screen is destroyed before its fetch has run.
		closed.pause().stop().destroy();
		// Restores the default executor for any later tasks.
		ShadowPausedAsyncTask.reset();
		for (Runnable r : background) {
			// Each captured task runs on a plain thread without a Looper and is joined, so it has
			// finished before the checks.
			Thread t = new Thread(r);
			t.start();
			t.join();
		}
		// Posted results wait in the main queue until an idle, so no overlays may exist yet.
		Thread.sleep(1000);
		assertEquals(0, map(shown.get()).getOverlays().size());
		assertTrue(TestHost.idleUntil(() -> map(shown.get()).getOverlays().size() == 11));
		Thread.sleep(1000);
		// An extra wait and idle, so any late result for the closed screen has been handled before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, map(closed.get()).getOverlays().size());
		OthersMapActivity a = null;
		for (int t = 1; t <= 3; t++) {
			// t is the listType, so each array is indexed by t - 1.
			a = open(t, counts[t - 1]);
			assertEquals(titles[t - 1], ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
			Object[] items = items(a, keys[t - 1]);
			assertEquals(counts[t - 1], new HashSet<Object>(Arrays.asList(items)).size());
			// 点最后一个标注，打开它的详情，显示该条目的名字
			Intent detail = tap(a, counts[t - 1] - 1);
			assertEquals(details.get(t - 1).getName(), detail.getComponent().getClassName());
			Activity d = Robolectric.buildActivity(details.get(t - 1), detail).setup().get();
			Object item = items[counts[t - 1] - 1];
			// Reads the item's name field by reflection and compares it with the text shown on the
			// detail screen.
			assertEquals(item.getClass().getField(names[t - 1]).get(item),
					((TextView) d.findViewById(nameIds[t - 1])).getText().toString());
		}
		// 开图时的定位已存下并居中；点定位按钮取新的定位
		final BaiduMap map = map(a);
		// After the loop, a is the rent-car screen, centred on the latitude stored when it opened.
		assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);
		TestHost.deviceAt(31.2400, 121.4905);
		// The new GPS fix is set first; the button then asks for a location.
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals("正在定位……", ShadowToast.getTextOfLatestToast());
		assertTrue(TestHost.idleUntil(() -> map.getMapStatus().target.latitude == 31.24));
		assertEquals(121.4905, map.getMapStatus().target.longitude, 1e-9);
		// Saved as floats, so the check uses float literals with zero tolerance.
		assertEquals(31.24f, SharedPrefUtil.getLat(), 0);
		assertEquals(121.4905f, SharedPrefUtil.getLng(), 0);
	}
}
