/*
 * Shows the order_id extra under the detail title. It also hosts a generic status/msg reply model
 * whose ok() is true only for status "1".
 */
package com.draroria.activity.leftmenu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.draroria.R;

/**
 * 历史订单详情
 */
public class HistoryOrderDitailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_order_ditail);
		((TextView) findViewById(R.id.tvTitle)).setText("订单详情");
		((TextView) findViewById(R.id.tvOrderId)).setText("订单号：" + getIntent().getStringExtra("order_id"));
	}

	/** 通用返回 */
	public static class Common {
		public String status;
		public String msg;

		public boolean ok() {
			return "1".equals(status);
		}
	}
}
