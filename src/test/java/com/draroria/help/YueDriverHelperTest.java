/*
 * Checks YueDriverHelper against the test server. A passenger order is posted through the
 * asynchronous loopj post. Driver 103 then accepts it, and the current-order, detail, arrival,
 * online, status, password and points calls are made, each expecting status 1. Last,
 * orderResetting is called, and the test polls until the driver's current-order call reports
 * status 0.
 */
package com.draroria.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draroria.TestHost;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YueDriverHelperTest {
	private final YueDriverHelper helper = new YueDriverHelper();

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
	}

	private String status(JSONObject o) throws Exception {
		return o.getString("status");
	}

	@Test
	public void driverCallsAnswerFromTheStoredOrders() throws Exception {
		// 乘客经 loopj 下单
		RequestParams params = new RequestParams();
		params.put("user_id", "3");
		params.put("tel", "13800000003");
		params.put("departure", "人民广场");
		params.put("departur_x", "121.475");
		params.put("departur_y", "31.232");
		params.put("order_type", "1");
		final String[] order = new String[1];
		// The callback runs asynchronously, so the test polls below until it has stored the id
		// from the JSON data field.
		YueDriverHelper.post("Driver_order/Api/add_order", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				order[0] = com.alibaba.fastjson.JSON.parseObject(content).getString("data");
			}
		});
		assertTrue(TestHost.idleUntil(() -> order[0] != null));

		// 司机 103 接单：他的当前订单、订单详情、状态随之而变
		assertEquals("1", status(helper.getAcceptOrder("103", order[0])));
		assertEquals(order[0], helper.getMyOrder("103").getJSONObject("data").getString("order_id"));
		assertEquals("人民广场", helper.getOrderDetail("103", order[0]).getJSONObject("data").getString("departure"));
		assertEquals("1", status(helper.getDriverArrive(order[0])));
		assertEquals("1", status(helper.getCheckLogout("103", "1")));
		JSONObject state = helper.getDriverStatus("103").getJSONObject("data");
		// After accepting and the online call, state and online are both 1.
		assertEquals("1 1", state.getString("state") + " " + state.getString("online"));
		assertEquals("1", status(helper.ModifyPwd("103", "111111", "222222")));
		assertEquals("1", status(helper.getIntegral("103")));

		// 订单重置：回到等待，司机不再有订单
		YueDriverHelper.orderResetting(order[0]);
		assertTrue(TestHost.idleUntil(() -> {
			try {
				return "0".equals(status(helper.getMyOrder("103")));
			} catch (Exception e) {
				return false;
			}
		}));
	}
}
