/*
 * Robolectric test of the park list, plus static helpers that the other detail and car-share tests
 * reuse. The test waits for the first page of ten parks and the ad pager. It checks the nearest
 * rows, pulls down to reload page 1, loads page 2 from the footer, taps rows to dial or get a
 * toast, opens one-key ordering, and checks that the ads stop rotating after destroy. Every helper
 * reads views of a live activity, so each must be called after setup and before destroy.
 */
package com.draroria.activity.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.view.XListView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ParkActivityTest {
	/** 已登录用户 1，手机在人民广场，打开了主页 */
	public static void userAtPeopleSquare() throws Exception {
		// The same login and location as CarShareActivityTest.setUp, but without the data
		// directory or LogoActivity.
		TestHost.startServer();
		TestHost.login("1", "13800000001", "100.00", "0");
		TestHost.mainScreenAt(31.2304, 121.4737);
	}

	public static boolean hasImage(final ImageView iv) throws Exception {
		// Images load asynchronously, so this polls for a drawable. It returns false on timeout
		// instead of failing, and callers wrap it in assertTrue.
		return TestHost.idleUntil(() -> iv.getDrawable() != null);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int rows(XListView x) {
		// XListView counts its header and footer as items: position 0 is the header, 1..n are
		// parks, and n + 1 is the footer. Ten parks therefore give a count of 12.
		return x.getCount() - 2;
	}

	static void touch(View v, int action, float y) {
		// The down time and event time are both set to now, and x is fixed at 100. Only y varies
		// between the calls that make up a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	@Test
	public void adsNearestParksPagingCallAndOrder() throws Exception {
		userAtPeopleSquare();
		ActivityController<ParkActivity> c = Robolectric.buildActivity(ParkActivity.class).setup();
		ParkActivity a = c.get();
		final XListView xlv = (XListView) a.findViewById(R.id.xlv_park);
		final LinearLayout ads = (LinearLayout) a.findViewById(R.id.park_coupon_layout);
		// The test waits for both conditions at once: a full first page of ten rows and exactly
		// one pager child in the ad layout.
		assertTrue(TestHost.idleUntil(() -> rows(xlv) == 10 && ads.getChildCount() == 1));
		// 广告：类型 5 的两张，图片从服务器到达
		ViewPager pager = (ViewPager) ads.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(TestHost.idleUntil(() -> pager.getChildCount() > 0));
		assertTrue(hasImage((ImageView) pager.getChildAt(0).findViewById(R.id.rotation_page_item)));

		// 由近及远：名称、类型、距离、地址、图片（没有图片的用本地图）
		View row = xlv.getAdapter().getView(1, null, xlv);
		assertEquals("人民广场KTV", text(row, R.id.tv_park));
		assertEquals("娱乐", text(row, R.id.tv_parkType));
		assertEquals("0.22KM", text(row, R.id.tv_distance));
		assertEquals("上海市黄浦区西藏中路200号", text(row, R.id.tv_parkAddr));
		assertTrue(hasImage((ImageView) row.findViewById(R.id.iv_picture)));
		assertEquals("徐家汇酒家", text(xlv.getAdapter().getView(5, null, xlv), R.id.tv_park));
		assertTrue(hasImage((ImageView) xlv.getAdapter().getView(4, null, xlv).findViewById(R.id.iv_picture)));

		// 下拉：重新取第 1 页，不叠加
		final TextView header = (TextView) xlv.getAdapter().getView(0, null, xlv);
		touch(xlv, MotionEvent.ACTION_DOWN, 20);
		touch(xlv, MotionEvent.ACTION_MOVE, 150);
		touch(xlv, MotionEvent.ACTION_UP, 300);
		assertEquals("正在刷新...", header.getText().toString());
		assertTrue(TestHost.idleUntil(() -> "下拉刷新".equals(header.getText().toString())));
		assertEquals(10, rows(xlv));
		// 加载更多：第 2 页（最远的一个）接在后面，没有重复
		final TextView footer = (TextView) xlv.getAdapter().getView(11, null, xlv);
		footer.performClick();
		assertEquals("正在加载...", footer.getText().toString());
		assertTrue(TestHost.idleUntil(() -> "加载更多".equals(footer.getText().toString())));
		assertEquals(11, rows(xlv));
		Set<String> names = new HashSet<String>();
		for (int i = 1; i <= 11; i++) {
			names.add(((ParkActivity.ParkInfo.Data) xlv.getItemAtPosition(i)).park_name);
		}
		// Eleven distinct names across positions 1..11 show that page 2 added no park already on
		// page 1.
		assertEquals(11, names.size());
		assertEquals("人民广场KTV", ((ParkActivity.ParkInfo.Data) xlv.getItemAtPosition(1)).park_name);
		assertEquals("莘庄酒店", ((ParkActivity.ParkInfo.Data) xlv.getItemAtPosition(11)).park_name);

		// 点一行：有电话就拨号，没有就提示
		xlv.performItemClick(row, 1, 1);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02163210002", call.getDataString());
		assertEquals("静安寺茶馆", ((ParkActivity.ParkInfo.Data) xlv.getItemAtPosition(3)).park_name);
		xlv.performItemClick(row, 3, 3);
		assertEquals("对不起，该商家没有留下电话！", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btnRight).performClick();
		assertEquals(OneKeyOrderActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// 关掉界面：广告不再轮播（每 4 秒一张）
		c.pause().stop().destroy();
		assertPagerStays(pager);
	}

	public static void assertPagerStays(ViewPager pager) throws Exception {
		// The page is recorded first. The test then waits 4100 ms of real time, just over one
		// 4-second rotation, and lets the main looper run whatever was posted. A stopped rotation
		// leaves the page unchanged.
		int page = pager.getCurrentItem();
		Thread.sleep(4100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, pager.getCurrentItem());
	}
}
