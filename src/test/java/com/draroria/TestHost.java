/*
 * Helpers that the tests and Start use to play the phone and its surroundings. They keep one API
 * server double per JVM and create the app data directory. They store a logged-in user through
 * SharedPrefUtil, set a GPS fix, and run the service chain the main screen starts. idleUntil is
 * the shared wait: it runs queued main-thread messages and polls a condition. api lets a test call
 * the server double through the app's own HttpClient.
 */
package com.draroria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.draroria.activity.MainTabActivity;
import com.draroria.bean.UserBean;
import com.draroria.help.YueDriverHelper;
import com.draroria.internet.HttpClient;
import com.draroria.internet.PostParameter;
import com.draroria.util.SharedPrefUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** 宿主在测试与启动时做的事：接口服务器替身、应用数据目录、已登录用户、主线程消息循环 */
public class TestHost {
	public static ApiServer server;

	/** 在应用的服务器设置（pom 给出的本机空闲端口）上启动接口服务器替身，整个 JVM 一次 */
	public static synchronized void startServer() throws Exception {
		// Each Robolectric sandbox loads this class separately and so has its own server field;
		// after a BindException it stays null in that sandbox.
		if (server == null) {
			try {
				server = ApiServer.start(URI.create(System.getProperty("draroria.server")).getPort(),
						"stubs/server/seed.json");
				// The stop action lives in the JVM-wide system properties rather than a field, so
				// offline can reach a server started by any sandbox.
				System.getProperties().put("draroria.stopServer", (Runnable) server::stop);
			} catch (BindException e) {
				// 另一个 Robolectric 沙箱已经启动了它
			}
		}
	}

	/** 宿主断网：停下接口服务器替身（不论哪个沙箱启动的），startServer 以种子数据重新启动它 */
	public static void offline() {
		((Runnable) System.getProperties().get("draroria.stopServer")).run();
		// Clearing the field lets the next startServer in this sandbox start the server again with
		// seed data.
		server = null;
	}

	/** 手机为每个应用建的数据目录 */
	public static void dataDir() {
		// Creates the directory a real device would provide; LogoActivityTest deletes it to cover
		// the case where it is missing.
		new File("/data/data/com.draroria").mkdirs();
	}

	/** 登录界面不在本程序内：由宿主存入已登录用户 */
	public static void login(String userId, String tel, String money, String type) {
		UserBean.data user = new UserBean.data();
		user.user_id = userId;
		user.tel = tel;
		user.money = money;
		user.type = type;
		// Stored as JSON like a real login, so getLoginBean and getType read it back.
		SharedPrefUtil.setLoginBean(user);
	}

	/** 手机的一次 GPS 定位 */
	public static void deviceAt(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Becomes the GPS provider's last known location, which the app sees when it asks the
		// LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/**
	 * 手机在 (lat, lon) 时打开主页：宿主运行主页启动的 BgService，触发它的闹钟，运行闹钟启动的
	 * LocationService，直到它存下定位和逆地理编码的地址
	 */
	public static void mainScreenAt(double lat, double lon) throws Exception {
		deviceAt(lat, lon);
		Application app = RuntimeEnvironment.getApplication();
		// setup runs onCreate through onResume; the service start is only recorded, so the next
		// call creates and starts it by hand.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		runStartedService(app);
		// Fires the earliest scheduled alarm's PendingIntent, which records the next service
		// start; it throws if no alarm is scheduled.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		runStartedService(app);
		// addr becomes non-null once the location and its reverse-geocoded address are saved.
		assertTrue(idleUntil(() -> SharedPrefUtil.getLocInfo().addr != null));
	}

	/** 宿主运行应用最近启动的服务 */
	private static void runStartedService(Application app) throws Exception {
		Intent i = shadowOf(app).getNextStartedService();
		// Builds the service named by the recorded intent and runs onCreate, then onStartCommand
		// with start id 1.
		Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
				.create().startCommand(0, 1);
	}

	/** 测试自己向接口服务器替身发的请求（如另一个乘客下单、司机接单）：键值成对 */
	public static JSONObject api(String path, String... kv) throws Exception {
		// kv is read in pairs; integer division drops an odd trailing key, so 5 values give 2
		// parameters.
		PostParameter[] p = new PostParameter[kv.length / 2];
		for (int i = 0; i < p.length; i++) {
			p[i] = new PostParameter(kv[2 * i], kv[2 * i + 1]);
		}
		return new HttpClient().post(YueDriverHelper.BASE_URL + path, p).asJSONObject();
	}

	/** 处理主线程消息（网络回调、计时），直到条件成立或约 15 秒过去 */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		// 300 rounds with a 50 ms sleep come to about 15 s plus processing; the condition is
		// checked only after an idle.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			// The pause lets network threads post their results before the next idle.
			Thread.sleep(50);
		}
		return false;
	}
}
