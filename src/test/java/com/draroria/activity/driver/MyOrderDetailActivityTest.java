/*
 * Robolectric tests for the driver's incoming-order screen, run against the test server. Each test
 * has a passenger post an order through TestHost.api, opens the screen with its order_id and waits
 * until the llTotal panel shows. The tests then cover four cases: accepting the order, an order
 * another driver already took, a booked order, and network failure on ignore and on load. A last
 * test checks the stored ignore counter, which asks for confirmation once three orders were
 * ignored. setUp starts the server and logs in driver 101 before every test.
 */
package com.draroria.activity.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {
	/** 用户 2 下一个等待司机的订单（商务代驾带结束时间；给出 booked 为预约单） */
	static String order(String type, String... booked) throws Exception {
		// Posts the order as user 2 with end time 12-20 18:00 and returns the data field as the
		// order id. is_subscribe becomes 1 when any extra argument is given, whatever its value.
		return TestHost.api("Driver_order/Api/add_order", "user_id", "2", "tel", "13800000002", "contacts", "赵先生",
				"departure", "人民广场", "departur_x", "121.475", "departur_y", "31.232", "destination", "外滩",
				"order_type", type, "end_time", "12-20 18:00",
				"is_subscribe", booked.length > 0 ? "1" : "0").getString("data");
	}

	/** 司机 101 已登录 */
	static void driver() throws Exception {
		TestHost.startServer();
		TestHost.login("101", "13900000101", "0", "1");
	}

	/** 请求失败：转圈的对话框关上，提示网络失败 */
	static void failed() throws Exception {
		// Polls until the latest dialog, the progress one, is hidden, then reads the last toast. A
		// dialog must already have been shown, or getLatestDialog has nothing to return.
		assertTrue(TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/** 活着的 java.util.Timer 线程 */
	static long timers() {
		// Counts threads whose names start with Timer-, the default names of java.util.Timer
		// threads, so a test can see whether a screen's timer thread has ended.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		driver();
	}

	static MyOrderDetailActivity open(String id) throws Exception {
		MyOrderDetailActivity a = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("order_id", id)).setup().get();
		// The screen shows llTotal only after the order detail has loaded, so waiting for it means
		// loading is done.
		assertTrue(TestHost.idleUntil(() -> a.findViewById(R.id.llTotal).getVisibility() == View.VISIBLE));
		return a;
	}

	@Test
	public void acceptGivesTheOrderAndOpensRunningThenCharge() throws Exception {
		String id = order("3");
		MyOrderDetailActivity a = open(id);
		assertEquals("预约类型：长途代驾", text(a, R.id.tvType));
		assertEquals("外滩", text(a, R.id.tvDestination));
		// tvStartTime holds the seconds left to answer; more than 25 means only a few seconds have
		// passed since the screen opened.
		int left = Integer.parseInt(text(a, R.id.tvStartTime));
		assertTrue(left > 25);
		// Advancing the main looper by one second must tick the countdown down by exactly one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.valueOf(left - 1), text(a, R.id.tvStartTime));

		a.findViewById(R.id.btnOrders).performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the polling lambda keep the intent it found.
		assertTrue(TestHost.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertTrue(a.isFinishing());
		// After the accept click, the order detail call made as driver 101 returns status 1.
		assertEquals("1", new YueDriverHelper().getOrderDetail("101", id).getString("status"));
		assertEquals(OrderRunningActivity.class.getName(), next[0].getComponent().getClassName());
		// The passenger's phone number is passed under the extra key "0".
		assertEquals("13800000002", next[0].getStringExtra("0"));

		OrderRunningActivity r = Robolectric.buildActivity(OrderRunningActivity.class, next[0]).setup().get();
		assertEquals("13800000002", text(r, R.id.tvMobile));
		r.findViewById(R.id.btnCharge).performClick();
		Intent charge = shadowOf(r).getNextStartedActivity();
		assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals(id, charge.getStringExtra("order_id"));
		// The charge screen gets the same order id and charging set to "1".
		assertEquals("1", charge.getStringExtra("charging"));
	}

	@Test
	public void orderTakenByAnotherDriverHidesThePanel() throws Exception {
		String id = order("1");
		MyOrderDetailActivity a = open(id);
		// Driver 102 takes the order directly through the helper. When 101 then clicks accept, the
		// panel is hidden and a toast shows, while the screen stays open.
		new YueDriverHelper().getAcceptOrder("102", id);
		a.findViewById(R.id.btnOrders).performClick();
		assertTrue(TestHost.idleUntil(() -> a.findViewById(R.id.llTotal).getVisibility() == View.GONE));
		assertEquals("订单已被其他司机接走", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void bookedDrunkDriveShowsBookingAndDestination() throws Exception {
		MyOrderDetailActivity a = open(order("1", "booked"));
		assertEquals("预约类型：酒后代驾", text(a, R.id.tvType));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llDestination).getVisibility());
		assertEquals("外滩", text(a, R.id.tvDestination));
	}

	@Test
	public void failedIgnoreAndLoadSayNetworkFailure() throws Exception {
		MyOrderDetailActivity a = open(order("1"));
		// While the server is offline, ignoring fails, so the progress dialog closes and the
		// screen is not finished.
		TestHost.offline();
		a.findViewById(R.id.btnCancels).performClick();
		failed();
		assertFalse(a.isFinishing());
		// The thread count is taken before a second screen opens for order 1, whose load also
		// fails while offline.
		long timers = timers();
		ActivityController<MyOrderDetailActivity> c = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("order_id", "1")).setup();
		failed();
		// 关掉界面，它的定时器线程随之结束
		c.pause().stop().destroy();
		// Once that screen is destroyed its timer thread must end, so the count drops back to the
		// earlier value or below.
		assertTrue(TestHost.idleUntil(() -> timers() <= timers));
		// Restarts the server after the offline phase.
		TestHost.startServer();
	}

	@Test
	public void ignoreAndExpiryCountThenAskFirst() throws Exception {
		// Four type 2 orders in a row. The stored ignore count rises by one each round, whether by
		// clicking ignore or, when i == 1, by the 30-second expiry.
		for (int i = 0; i < 4; i++) {
			MyOrderDetailActivity a = open(order("2"));
			assertEquals("结束时间：12-20 18:00", text(a, R.id.tvOverTime));
			if (i == 1) {
				// 30 秒过去：过期即忽略
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
				assertEquals("已过期", text(a, R.id.tvStartTime));
			} else {
				a.findViewById(R.id.btnCancels).performClick();
			}
			if (i == 3) {
				// 已忽略三次：先确认，取消则留下
				assertEquals("您已忽略3个订单，确定要忽略此订单吗？",
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvIgnore)).getText().toString());
				// Cancel must only close the dialog. The screen finishes only after a second
				// ignore click is confirmed with OK.
				ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				a.findViewById(R.id.btnCancels).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
			}
			assertTrue(TestHost.idleUntil(a::isFinishing));
			// The counter reads 1, 2, 3 and then 4 after the confirmed fourth ignore.
			assertEquals(i + 1, SharedPrefUtil.getIgnoreCount());
		}
	}
}
