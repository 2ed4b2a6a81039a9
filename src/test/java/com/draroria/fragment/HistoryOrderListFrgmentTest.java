/*
 * Tests the history order list inside MyOrderActivity against the test server. User 1's cancelled
 * and settled orders are created through TestHost.api. The test then checks the first page,
 * loading more on pull-up, refreshing on pull-down and opening a row. Position 0 of the ListView
 * is the pull-to-refresh header, so order rows start at position 1. The whole history, fetched
 * with pagesize 20, tells where the second page's rows must land.
 */
package com.draroria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.activity.leftmenu.HistoryOrderDitailActivity;
import com.draroria.activity.leftmenu.MyOrderActivity;
import com.draroria.fragment.HistoryOrderListFrgment.Res.Data;
import com.draroria.view.plistview.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryOrderListFrgmentTest {
	/** 用户 1 下一单：取消，或由司机 103 接单、开始、结算 20；返回订单号 */
	static String order(String type, boolean settle) throws Exception {
		// To settle, driver 103 runs accept, begin and check with total price 20, in that order;
		// otherwise the order is cancelled with a remark.
		String id = TestHost.api("Driver_order/Api/add_order", "user_id", "1", "departure", "人民广场",
				"departur_x", "121.475", "departur_y", "31.232", "order_type", type).getString("data");
		if (settle) {
			TestHost.api("Driver_order/Api/accept_order", "driver_id", "103", "order_id", id);
			TestHost.api("Driver_order/Api/order_begin", "driver_id", "103", "order_id", id, "x_point", "121.475",
					"y_point", "31.232");
			TestHost.api("Driver_order/Api/order_check", "order_id", id, "total_price", "20");
		} else {
			TestHost.api("Driver_order/Api/order_cancel", "order_id", id, "cancel_remark", "不去了");
		}
		return id;
	}

	static String cell(ListView lv, int row, int id) {
		// Builds a fresh row view from the adapter and reads one TextView from it, so it works for
		// rows that are not on screen.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	static String id(ListView lv, int row) {
		// Meant for order rows only, position 1 or later, whose items are the fragment's Res.Data
		// beans.
		return ((Data) lv.getItemAtPosition(row)).order_id;
	}

	/** 拖动后停住再松手（不甩动） */
	static void drag(PullToRefreshListView p, float from, float to) {
		// Main-looper work is drained first. The move and the release are 950 ms apart at the same
		// point, so the list sees a slow drag rather than a fling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void settledAndCancelledOrdersPageRefreshAndOpen() throws Exception {
		TestHost.startServer();
		TestHost.login("1", "13800000001", "100.00", "0");
		// 九笔取消，最新一笔拼车单（单位“点”）结算 20 并返利一成：连同种子订单超过一页
		for (int i = 0; i < 9; i++) order("1", false);
		TestHost.api("Driver_order/Api/rebate", "order_id", order("4", true));
		// A page size of 20 returns the whole history, which serves as the expected row order.
		JSONArray all = TestHost.api("User/Api/user_history_order", "user_id", "1", "pagesize", "20").getJSONArray("data");

		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		PullToRefreshListView p = a.findViewById(R.id.mPListView);
		ListView lv = p.getRefreshableView();
		// 头部一行 + 第一页 10 行
		assertTrue(TestHost.idleUntil(() -> lv.getCount() == 11));
		// Row 1 is the newest order, the settled carpool one shown in 点; row 2 is a cancelled
		// order shown in 元.
		assertEquals("已结算", cell(lv, 1, R.id.tvOrderStauts));
		assertEquals("点", cell(lv, 1, R.id.tvUnit));
		assertEquals("返利2.00", cell(lv, 1, R.id.back_money));
		assertEquals("已取消", cell(lv, 2, R.id.tvOrderStauts));
		assertEquals("元", cell(lv, 2, R.id.tvUnit));

		// 上拉：第二页接在后面
		lv.setSelection(10);
		drag(p, 300, 100);
		// The count must equal every history row plus the header. Position 11 must hold history
		// entry 10, the first row of page two.
		assertTrue(TestHost.idleUntil(() -> lv.getCount() == all.length() + 1));
		assertEquals(all.getJSONObject(10).getString("order_id"), id(lv, 11));

		// 滚到顶再下拉：回到第一页，新取消的单在最前，点开它
		String newest = order("1", false);
		lv.setSelection(1);
		drag(p, 100, 400);
		drag(p, 100, 400);
		// Waits for both one page plus header and the newest id in row 1, so a stale first page
		// does not pass.
		assertTrue(TestHost.idleUntil(() -> lv.getCount() == 11 && newest.equals(id(lv, 1))));
		// Clicking row 1 must open the detail screen with that row's order id.
		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(HistoryOrderDitailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(newest, i.getStringExtra("order_id"));
	}
}
