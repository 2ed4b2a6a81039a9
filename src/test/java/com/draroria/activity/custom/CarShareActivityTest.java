/*
 * Robolectric tests that drive the car-share form against the local server started by TestHost.
 * They fill the form through picker activities and the fake Contacts provider, submit an order,
 * then follow the waiting dialog as the server reports an accept, a timeout or a cancellation.
 * setUp runs before each test. order() submits the form and works out the new order id, and
 * status() reads that order back through the driver API. All tests share the server's state, so
 * any test that lets driver 103 take an order cancels or settles it at the end, which leaves the
 * driver free for the next test.
 */
package com.draroria.activity.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.activity.LogoActivity;
import com.draroria.activity.leftmenu.MyOrderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CarShareActivityTest {
	/** 手机所在人民广场的逆地理编码地址 */
	private static final String HERE = "上海市黄浦区人民大道100号";

	/** 手机通讯录：联系人 7 有一个号码 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The path prefix separates the phone lookup from the contact lookup. a[0] is read
			// directly, so the phone query must pass selection arguments.
			if (u.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER });
				if ("7".equals(a[0])) c.addRow(new Object[] { "13912345678" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			// parseId reads the last path segment, so the contact URI handed back by the pick must
			// end in the id, as withAppendedId does further down.
			if (ContentUris.parseId(u) == 7) c.addRow(new Object[] { "7", 1 });
			return c;
		}

		/**
		 * The activity under test only queries, so the other operations return nothing.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// The steps run in this order for every test: start the server, set up the data directory,
		// create LogoActivity, log in as user 1, then open the main screen at the coordinates
		// whose reverse-geocoded address is HERE.
		TestHost.startServer();
		TestHost.dataDir();
		Robolectric.buildActivity(LogoActivity.class).create();
		TestHost.login("1", "13800000001", "100.00", "0");
		TestHost.mainScreenAt(31.2304, 121.4737);
	}

	/**
	 * Throws if the view is missing or is not a TextView. The Dialog overload further down is the
	 * one that tolerates absence.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点开选择页，在里面操作，把它的结果交回 */
	static Activity pick(Activity a, int id, Class<? extends Activity> cls, String addr) throws Exception {
		// Clicks the trigger view, takes the intent the activity started for a result, and builds
		// the picker from it. A null addr taps the first city row; otherwise the address is typed
		// and OK pressed. receiveResult then hands the picker's result code and intent back to a,
		// just as Android does when a picker returns.
		a.findViewById(id).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		Activity p = Robolectric.buildActivity(cls, r.intent).setup().get();
		if (addr == null) {
			shadowOf((ListView) p.findViewById(R.id.lvCity)).performItemClick(0);
		} else {
			((TextView) p.findViewById(R.id.etAddr)).setText(addr);
			p.findViewById(R.id.btnOK).performClick();
			// The OK handler finishes the picker asynchronously. Until it is finishing, the result
			// may not be set yet, and copying it early would deliver an empty result.
			assertTrue(TestHost.idleUntil(() -> p.isFinishing()));
		}
		shadowOf(a).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return p;
	}

	@Test
	public void formTakesAdsPickersPriceCountAndContact() throws Exception {
		// The provider must be registered before the activity starts, so that the contact pick
		// near the end of the test resolves against it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<CarShareActivity> c = Robolectric.buildActivity(CarShareActivity.class).setup();
		CarShareActivity a = c.get();
		// 起点、城市来自后台定位服务存下的位置
		assertEquals(HERE, text(a, R.id.tvAddr));
		assertEquals("上海", text(a, R.id.price_list_city_btn));
		LinearLayout ad = a.findViewById(R.id.order_ad_viewpager);
		// The ads load asynchronously. Once they arrive, the LinearLayout gains one ViewPager
		// child, whose adapter holds two pages.
		assertTrue(TestHost.idleUntil(() -> ad.getChildCount() > 0));
		assertEquals(2, ((ViewPager) ad.getChildAt(0)).getAdapter().getCount());

		// The count starts at its minimum, so pressing minus is refused with a toast and the value
		// stays unchanged.
		a.findViewById(R.id.ivCut).performClick();
		assertEquals("拼车人数不能少于1人", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.tvNum)).setText("");
		// After tvNum is cleared, two presses of plus give "2", so an empty count is read as zero.
		a.findViewById(R.id.ivAdd).performClick();
		a.findViewById(R.id.ivAdd).performClick();
		assertEquals("2", text(a, R.id.tvNum));
		// Submitting before the city and addresses are chosen is refused with the "please complete
		// the order" toast.
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请完善下单信息", ShadowToast.getTextOfLatestToast());

		// A null address makes pick tap the first city row. That row carries cityid "1", and the
		// button then shows 北京.
		Activity city = pick(a, R.id.price_list_city_btn, ProvinceAndCityActivity.class, null);
		assertEquals("1", shadowOf(city).getResultIntent().getStringExtra("cityid"));
		assertEquals("北京", text(a, R.id.price_list_city_btn));
		pick(a, R.id.llAddr, AddressActivity.class, "南京东路300号");
		assertEquals("南京东路300号", text(a, R.id.tvAddr));
		pick(a, R.id.llAddrRange, AddressActivity.class, "四川北路1500号");
		assertEquals("四川北路1500号", text(a, R.id.tvAddrRange));
		// 南京东路 → 四川北路 3.13 公里：起步价 15 加 0.13 公里
		assertTrue(TestHost.idleUntil(() -> text(a, R.id.tvEstimate).length() > 0));
		assertEquals("15.32点", text(a, R.id.tvEstimate));

		a.findViewById(R.id.ivContact).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		// Simulates the system contact picker returning contact 7. The activity then queries the
		// provider above and fills tvPhone with 13912345678.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("13912345678", text(a, R.id.tvPhone));

		// 关掉界面：广告不再轮播
		c.pause().stop().destroy();
		ParkActivityTest.assertPagerStays((ViewPager) ad.getChildAt(0));
	}

	/** 填好目的地下单，返回订单号；对话框出现前订单已在服务器上 */
	private String order(CarShareActivity a) throws Exception {
		JSONObject probe = TestHost.api("Driver_order/Api/add_order", "user_id", "1", "departure", "探号", "departur_x", "121", "departur_y", "31");
		// Cancelling the probe keeps it out of any driver's list, so accept_order can only ever
		// reach the real order.
		TestHost.api("Driver_order/Api/order_cancel", "order_id", probe.getString("data"), "cancel_remark", "探号");
		pick(a, R.id.llAddrRange, AddressActivity.class, "四川北路1500号");
		assertTrue(TestHost.idleUntil(() -> text(a, R.id.tvEstimate).length() > 0));
		a.findViewById(R.id.btnSubmit).performClick();
		return String.valueOf(probe.getInt("data") + 1);
	}

	private static String status(String id) throws Exception {
		// Checks that the server stored HERE, the destination picked in order(), and a count of 1.
		// It then returns order_status. The tests here see "1" while waiting, "2" once accepted
		// and "5" once cancelled.
		JSONObject o = TestHost.api("Driver_order/Api/driver_now_order", "order_id", id).getJSONObject("data");
		assertEquals(HERE + " 四川北路1500号 1", o.getString("departure") + " " + o.getString("destination") + " " + o.getString("customer_number"));
		return o.getString("order_status");
	}

	@Test
	public void acceptedOrderOpensMyOrders() throws Exception {
		CarShareActivity a = Robolectric.buildActivity(CarShareActivity.class).setup().get();
		String id = order(a);
		// 首次查询之前司机 103 接单
		for (int i = 0; i < 100 && !"1".equals(TestHost.api("Driver_order/Api/accept_order", "driver_id", "103", "order_id", id).getString("status")); i++) Thread.sleep(50);
		assertTrue(TestHost.idleUntil(() -> "司机已接单，即将与您联系".equals(text(ShadowDialog.getLatestDialog(), R.id.tvOrderStatus))));
		// Three seconds of main-looper time after the accepted message, the activity opens
		// MyOrderActivity and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("2", status(id));
		// 让司机 103 空出来
		TestHost.api("Driver_order/Api/order_cancel", "order_id", id, "cancel_remark", "测试结束");
	}

	static String text(Dialog d, int id) {
		// Returns "" when there is no dialog yet or the view is absent, so that idleUntil can poll
		// it without throwing.
		return d == null || d.findViewById(id) == null ? "" : ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void unansweredOrderResetsAndDials400() throws Exception {
		CarShareActivity a = Robolectric.buildActivity(CarShareActivity.class).setup().get();
		String id = order(a);
		assertTrue(TestHost.idleUntil(() -> "等待附近司机接单......".equals(text(ShadowDialog.getLatestDialog(), R.id.tvOrderStatus))));
		Dialog wait = ShadowDialog.getLatestDialog();
		int left = Integer.parseInt(text(wait, R.id.tvTime));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The countdown in tvTime drops by exactly one for each fake second: 10 seconds take it
		// from left to left - 10.
		assertEquals(String.valueOf(left - 10), text(wait, R.id.tvTime));
		// 下单时的那次查询已答“等待”（下一次在 10 秒后）；其后司机 103 接单
		Thread.sleep(1000);
		assertEquals("1", TestHost.api("Driver_order/Api/accept_order", "driver_id", "103", "order_id", id).getString("status"));
		assertEquals("2", status(id));
		// Together with the earlier 10 seconds, this makes 61 fake seconds. The dialog then shows
		// the timeout text, even though the server already has the order as accepted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertEquals("附近无司机接单，正在为您转播400客服电话！", text(wait, R.id.tvOrderStatus));
		// Three seconds after the timeout text, the activity dials tel:4000000000 with
		// ACTION_CALL, finishes, and closes the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		assertTrue(a.isFinishing() && !wait.isShowing());
		// 订单已重置：又在等待，没有司机
		assertTrue(TestHost.idleUntil(() -> {
			try {
				return "1".equals(status(id));
			} catch (Exception e) {
				return false;
			}
		}));
		assertEquals("", TestHost.api("Driver_order/Api/driver_now_order", "order_id", id).getJSONObject("data").getString("driver_id"));
	}

	@Test
	public void cancelViewOrBackAsksReasonThenCancels() throws Exception {
		CarShareActivity a = Robolectric.buildActivity(CarShareActivity.class).setup().get();
		String id = order(a);
		// The test waits until the waiting dialog exists and carries its cancel icon.
		assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel) != null));
		Dialog wait = ShadowDialog.getLatestDialog();
		wait.findViewById(R.id.iv_cancel).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		// Confirming without a reason is refused with a toast. Exit then closes only the reason
		// dialog and leaves the waiting dialog open.
		reason.findViewById(R.id.cancel_order_sure).performClick();
		assertEquals("请输入理由！", ShadowToast.getTextOfLatestToast());
		reason.findViewById(R.id.cancel_order_exit).performClick();
		assertTrue(wait.isShowing() && !reason.isShowing());

		// Back on the waiting dialog opens the reason dialog and hides the waiting one.
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reason = ShadowDialog.getLatestDialog();
		assertTrue(reason.isShowing() && !wait.isShowing());
		((TextView) reason.findViewById(R.id.cancel_order_input)).setText("不去了");
		reason.findViewById(R.id.cancel_order_sure).performClick();
		assertTrue(TestHost.idleUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("5", status(id));
		// 倒计时已停：不再重置、不拨 400
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
		assertFalse(a.isFinishing());

		// 再下一单，首次查询答过之后司机 103 接单并开始：取消失败，退出后倒计时接着走，到时拨 400
		String next = order(a);
		// The new order reuses the same activity, so the test waits for a dialog that differs from
		// the first one.
		assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != wait && "等待附近司机接单......".equals(text(ShadowDialog.getLatestDialog(), R.id.tvOrderStatus))));
		Dialog wait2 = ShadowDialog.getLatestDialog();
		Thread.sleep(1000);
		TestHost.api("Driver_order/Api/accept_order", "driver_id", "103", "order_id", next);
		// Once the driver has accepted and begun the order, the cancel request fails. Exiting the
		// reason dialog returns to wait2, and its countdown keeps running until the 61-second
		// timeout text.
		TestHost.api("Driver_order/Api/order_begin", "driver_id", "103", "order_id", next, "x_point", "121.475", "y_point", "31.232");
		wait2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reason = ShadowDialog.getLatestDialog();
		((TextView) reason.findViewById(R.id.cancel_order_input)).setText("不去了");
		reason.findViewById(R.id.cancel_order_sure).performClick();
		assertTrue(TestHost.idleUntil(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast())));
		reason.findViewById(R.id.cancel_order_exit).performClick();
		assertTrue(wait2.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("附近无司机接单，正在为您转播400客服电话！", text(wait2, R.id.tvOrderStatus));
		// 司机 103 结算这一单，空出来
		TestHost.api("Driver_order/Api/other_order_check", "order_id", next, "mileage", "3.13", "total_price", "15.32");
	}
}
