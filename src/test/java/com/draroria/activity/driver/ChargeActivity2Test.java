/*
 * Robolectric tests of the driver's second settlement screen. open() builds the screen with the
 * order's fields as intent extras, and pick() sets a time field through its date-and-time dialog.
 * One test settles a type-2 order against the server and checks the stored order and its rebate.
 * Another takes the server offline to check the failure path, and the last checks what the start
 * and end fields hold for types 3 and 4.
 */
package com.draroria.activity.driver;

import static com.draroria.activity.driver.MyOrderDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.help.YueDriverHelper;
import com.draroria.service.BgService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivity2Test {
	/** 点时间栏，在选择框里选 6 月 1 日 hour:30 */
	private static void pick(EditText field, int hour) {
		// A touch-down on the field opens the picker dialog. DatePicker months count from zero, so
		// 5 gives the June that the field shows as 06. Idling the main looper lets the OK handler
		// write the field before the caller reads it.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2025, 5, 1);
		TimePicker t = (TimePicker) d.findViewById(R.id.timePicker);
		t.setHour(hour);
		t.setMinute(30);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 司机打开一个订单的结算界面，订单的字段作为 extras */
	private static ChargeActivity2 open(String id, String type) {
		// Every extra is a string. order_sn reuses the id, and types 3 and 4 fill the start and
		// end fields from departure/destination or etotal_price/emileage.
		return Robolectric.buildActivity(ChargeActivity2.class, new Intent()
				.putExtra("order_id", id).putExtra("order_sn", id).putExtra("order_type", type)
				.putExtra("contacts", "赵先生").putExtra("departure", "人民广场").putExtra("destination", "外滩")
				.putExtra("user_type", "2").putExtra("money", "8.00").putExtra("emileage", "6.5")
				.putExtra("etotal_price", "30")).setup().get();
	}

	@Test
	public void settlesType2WithMileageAmountAndTimes() throws Exception {
		MyOrderDetailActivityTest.driver();
		YueDriverHelper helper = new YueDriverHelper();
		String id = MyOrderDetailActivityTest.order("2");
		// Driver 101 accepts the new type-2 order before the screen opens, so the server will take
		// the settlement.
		helper.getAcceptOrder("101", id);
		ChargeActivity2 a = open(id, "2");
		assertEquals("用户类型：VIP用户", text(a, R.id.tvMemberType));
		assertEquals("优惠券余额：0元", text(a, R.id.tvShopMoney));
		EditText start = (EditText) a.findViewById(R.id.etStart), end = (EditText) a.findViewById(R.id.etEnd);
		assertEquals("开始时间：", text(a, R.id.tvStart));
		// Before any pick, both fields hold a time in the MM-dd HH:mm form.
		assertTrue(start.getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(end.getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		pick(start, 9);
		pick(end, 13);
		assertEquals("06-01 09:30", start.getText().toString());
		assertEquals("06-01 13:30", end.getText().toString());

		// 里程或金额没填：提示
		((EditText) a.findViewById(R.id.etMileage)).setText("12");
		a.findViewById(R.id.btnOver).performClick();
		assertEquals("请完善必填项!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etRealPay)).setText("50");
		a.findViewById(R.id.rbYes).performClick();
		a.findViewById(R.id.btnOver).performClick();
		assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvtext) != null));
		Dialog paid = ShadowDialog.getLatestDialog();
		assertEquals("本次代驾已经结束", ((android.widget.TextView) paid.findViewById(R.id.tvtext)).getText().toString());
		// Closing the end dialog opens OrderDetailActivity with the order id as order_detail,
		// starts BgService, and finishes the screen.
		paid.findViewById(R.id.btnCancel).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("order_detail"));
		assertEquals(BgService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// The server now holds status "4", the entered mileage, the invoice flag, and the picked
		// start time as departure. The rebate arrives later, so it is polled.
		JSONObject order = helper.getOrderDetail("101", id).getJSONObject("data");
		assertEquals("4", order.getString("order_status"));
		assertEquals("12", order.getString("mileage"));
		assertEquals("1", order.getString("is_invoice"));
		assertEquals("06-01 09:30", order.getString("departure"));
		assertTrue(TestHost.idleUntil(() -> "5.00".equals(ChargeActivityTest.rebate(id))));
	}

	@Test
	public void failedSettlementClosesTheSpinner() throws Exception {
		MyOrderDetailActivityTest.driver();
		ChargeActivity2 a = open("0", "3");
		((EditText) a.findViewById(R.id.etMileage)).setText("12");
		((EditText) a.findViewById(R.id.etRealPay)).setText("50");
		// With the server offline, the settlement request fails. failed() then checks the outcome,
		// and the server is restarted for any test that follows.
		TestHost.offline();
		a.findViewById(R.id.btnOver).performClick();
		MyOrderDetailActivityTest.failed();
		TestHost.startServer();
	}

	@Test
	public void types3And4ShowTheirOwnFields() throws Exception {
		MyOrderDetailActivityTest.driver();
		// 长途：起点、终点
		ChargeActivity2 a = open("0", "3");
		// For type 3, the two fields carry the departure and destination extras instead of times.
		assertEquals("人民广场", text(a, R.id.etStart));
		assertEquals("外滩", text(a, R.id.etEnd));
		// 拼车：预估金额、预估里程，没有订单号一栏
		a = open("0", "4");
		assertEquals("30", text(a, R.id.etStart));
		assertEquals("6.5", text(a, R.id.etEnd));
		assertEquals(View.GONE, a.findViewById(R.id.ll_order_sn).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_carshare_text).getVisibility());
	}
}
