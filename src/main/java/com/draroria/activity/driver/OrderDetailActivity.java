/*
 * Order detail screen that fetches the order named by the order_detail extra for the logged-in
 * user on a background task, then shows the fields it knows as name：value lines. KEYS and NAMES
 * are parallel arrays. A network or parse failure shows a failure toast. A reply whose status is
 * not "1", or that has no data object, shows the server's msg instead.
 */
package com.draroria.activity.driver;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.SystemException;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.Tools;

import org.json.JSONObject;

/**
 * 订单详情（结算后进入）
 */
public class OrderDetailActivity extends Activity {
	// 要显示的字段和它们的名称
	private static final String[] KEYS = { "order_id", "departure", "destination", "mileage", "total_price", "order_status" };
	/**
	 * Must keep the same length and order as KEYS, because index i here labels KEYS[i].
	 */
	private static final String[] NAMES = { "订单号", "出发地", "目的地", "里程", "总价", "订单状态" };

	private TextView tvDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		((TextView) findViewById(R.id.tvTitle)).setText("订单详情");
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		final String orderId = getIntent().getStringExtra("order_detail");
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return new YueDriverHelper().getOrderDetail(SharedPrefUtil.getLoginBean().user_id, orderId);
				} catch (SystemException e) {
					// The failure becomes null so that onPostExecute, on the UI thread, can report
					// it.
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result == null) {
					Tools.toastFailure(getApplicationContext());
					return;
				}
				JSONObject data = result.optJSONObject("data");
				if ("1".equals(result.optString("status")) && data != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < KEYS.length; i++) {
						// Fields missing from data are skipped, not printed empty. For example,
						// with only order_id and mileage present the text has two lines.
						if (data.has(KEYS[i])) {
							sb.append(NAMES[i]).append("：").append(data.optString(KEYS[i])).append("\n");
						}
					}
					// trim drops the newline left after the last line.
					tvDetail.setText(sb.toString().trim());
				} else {
					tvDetail.setText(result.optString("msg"));
				}
			}
		}.execute();
	}
}
