/*
 * Robolectric test of the driver's main billing screen. It runs with RealSleep, so the activity's
 * timer thread sleeps in real time, while pass() moves the main looper's fake clock forward. The
 * single long test walks through the GPS prompt, the waiting timer surviving a pause, the start, a
 * location fix, pausing and resuming, and the payment dialog. It then checks settlement and
 * rebate, and finally takes a second order through the detail and running screens to show the
 * waiting time starts from zero. tearDown stops the timer thread and the Timer through reflection,
 * including after a failure.
 */
package com.draroria.activity.driver;

import static com.draroria.activity.driver.MyOrderDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.bean.LocInfo;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.SharedPrefUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChargeActivityTest.RealSleep.class)
public class ChargeActivityTest {
	/** 计时线程的 SystemClock.sleep 像手机上一样真的等待，不推动假时钟 */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The activity under test, shared with tearDown. If it is null, there is nothing to stop.
	 */
	private ChargeActivity a;

	/** 假时钟走过 seconds 秒；先等计时线程起步或停下 */
	private void pass(int seconds) throws Exception {
		// The 300 ms real sleep first gives the timer thread time to start or stop; only then is
		// fake time advanced.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private boolean clock(String time) throws Exception {
		// Polls until the three time views, joined as hh:mm:ss, equal the expected value.
		return TestHost.idleUntil(() -> time.equals(text(a, R.id.textViewHour) + ":" + text(a, R.id.textViewMinute)
				+ ":" + text(a, R.id.textViewSecond)));
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private Dialog dialogWith(int id) throws Exception {
		assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(id) != null));
		return ShadowDialog.getLatestDialog();
	}

	private static String said(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void waitBeginFixesEndPaySettle() throws Exception {
		MyOrderDetailActivityTest.driver();
		String id = MyOrderDetailActivityTest.order("1");
		new YueDriverHelper().getAcceptOrder("101", id);
		LocInfo loc = new LocInfo();
		loc.lat = "31.232";
		loc.lon = "121.475";
		SharedPrefUtil.setLocInfo(loc);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The count of running timers is recorded before the screen opens, so it can be compared
		// after destroy.
		long timers = MyOrderDetailActivityTest.timers();
		ActivityController<ChargeActivity> c = Robolectric.buildActivity(ChargeActivity.class,
				new Intent().putExtra("order_id", id).putExtra("charging", "1")).setup();
		a = c.get();
		// GPS 未开：先提示并打开设置
		assertEquals("请开启GPS！", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// 等候计时（超过免费的 10 分钟）；离开时记下，回来接着走
		pass(665);
		assertTrue(clock("00:11:05"));
		c.pause().stop();
		assertEquals("00:11:05", SharedPrefUtil.getDriverTime());
		c.restart().resume();
		pass(10);
		assertTrue(clock("00:11:15"));
		a.onBackPressed();
		// Back is ignored while the order is being billed.
		assertFalse(a.isFinishing());

		// 开始：会员类型、余额、优惠券、单价；等候计时停止
		click(R.id.btnStart);
		assertTrue(TestHost.idleUntil(() -> "VIP用户".equals(text(a, R.id.tvMemberType))));
		assertEquals("8.00元", text(a, R.id.tvMemberMoney));
		assertEquals("0.00元", text(a, R.id.tvShopMoney));
		assertEquals("单价：2.5/1公里", text(a, R.id.tvSingle));

		// 定位：上传位置，显示新里程和费用（含 1 分钟的等候费）
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.277);
		fix.setLongitude(121.475);
		fix.setSpeed(10);
		fix.setAccuracy(10);
		shadowOf(lm).simulateLocation(fix);
		pass(6);
		assertTrue(TestHost.idleUntil(() -> "5.00".equals(text(a, R.id.tvMile))));
		assertEquals("20.51", text(a, R.id.tvSMoney));
		// The waiting clock does not run while driving, so it still reads 00:11:15.
		assertTrue(clock("00:11:15"));

		// 暂停（等候计时）再继续
		click(R.id.btnRuning);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvPause).getVisibility());
		pass(30);
		assertTrue(clock("00:11:45"));
		click(R.id.btnStart);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvStart).getVisibility());

		// 结束：收款对话框，余额账户的明细，现金、支付宝、余额
		click(R.id.btnOver);
		Dialog pay = dialogWith(R.id.tvRealPay);
		// 12.51 is the 20.51 fare less the 8.00 member balance shown earlier. Choosing cash
		// switches the figure to the full 20.51.
		assertEquals("还需支付12.51元", said(pay, R.id.tvRealPay));
		pay.findViewById(R.id.rbxian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("还需支付20.51元", said(pay, R.id.tvRealPay));
		pay.findViewById(R.id.rbyue).performClick();
		assertEquals("暂不支持,请选另外两种支付方式！", ShadowToast.getTextOfLatestToast());
		// Alipay loads a QR image asynchronously and hides the other payment types.
		pay.findViewById(R.id.rbpay).performClick();
		ImageView qr = (ImageView) pay.findViewById(R.id.ivAlipayCode);
		assertTrue(TestHost.idleUntil(() -> qr.getDrawable() != null));
		assertEquals(View.GONE, pay.findViewById(R.id.llOthersPayType).getVisibility());

		// 确认收款：结算，返利，订单详情
		pay.findViewById(R.id.btnSubmit).performClick();
		dialogWith(R.id.tvtext).findViewById(R.id.btnSubmit).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("order_detail"));
		assertTrue(a.isFinishing());
		assertTrue(TestHost.idleUntil(() -> "2.05".equals(rebate(id))));
		assertEquals("5.00", rebate(id, "mileage"));
		c.pause().stop().destroy();
		// 关掉后广告轮播的定时器线程结束
		assertTrue(TestHost.idleUntil(() -> MyOrderDetailActivityTest.timers() <= timers));
		tearDown();

		// 下一单经来单界面接单：等候计时从零开始，计费没有等候费
		MyOrderDetailActivity m = MyOrderDetailActivityTest.open(MyOrderDetailActivityTest.order("1"));
		m.findViewById(R.id.btnOrders).performClick();
		Intent[] running = new Intent[1];
		assertTrue(TestHost.idleUntil(() -> (running[0] = shadowOf(m).getNextStartedActivity()) != null));
		OrderRunningActivity r = Robolectric.buildActivity(OrderRunningActivity.class, running[0]).setup().get();
		r.findViewById(R.id.btnCharge).performClick();
		c = Robolectric.buildActivity(ChargeActivity.class, shadowOf(r).getNextStartedActivity()).setup();
		a = c.get();
		assertEquals("00:00:00", text(a, R.id.textViewHour) + ":" + text(a, R.id.textViewMinute) + ":"
				+ text(a, R.id.textViewSecond));
		click(R.id.btnStart);
		pass(6);
		// 同样 5 公里，没有上一单的等候费
		assertTrue(TestHost.idleUntil(() -> "5.00".equals(text(a, R.id.tvMile))));
		// The same 5 km now costs 20.01, because this order carries no waiting time.
		assertEquals("20.01", text(a, R.id.tvSMoney));
	}

	/** 测试失败时也停下计时线程和广告轮播的定时器 */
	@After
	public void tearDown() throws Exception {
		// Runs after every test, including a failed one. If setup failed before a was assigned,
		// there is nothing to stop.
		if (a == null) {
			return;
		}
		// Setting mTickRun to false stops the timer thread's loop, and cancelling timer stops the
		// ad rotation.
		java.lang.reflect.Field f = ChargeActivity.class.getDeclaredField("mTickRun");
		f.setAccessible(true);
		f.set(a, false);
		f = ChargeActivity.class.getDeclaredField("timer");
		f.setAccessible(true);
		if (f.get(a) != null) {
			((java.util.Timer) f.get(a)).cancel();
		}
	}

	/**
	 * Searches user 2's history, up to 100 orders, for the id. It returns rebete_money or the key
	 * given. It returns null when the order is missing or the request fails, so callers in
	 * idleUntil keep polling.
	 */
	static String rebate(String id, String... key) {
		try {
			JSONArray list = TestHost.api("User/Api/user_history_order", "user_id", "2",
					"pagesize", "100").getJSONArray("data");
			for (int i = 0; i < list.length(); i++) {
				if (id.equals(list.getJSONObject(i).getString("order_id"))) {
					return list.getJSONObject(i).getString(key.length > 0 ? key[0] : "rebete_money");
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
