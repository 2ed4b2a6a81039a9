/*
 * Activity with no behaviour of its own, which hosts the reply model for order cancellation.
 */
package com.draroria.activity.custom;

import android.app.Activity;

/**
 * 酒后代驾
 */
public class DrinkDriverActivity extends Activity {

	/** 取消订单的返回 */
	public static class CancelData {
		public String status;
		public String msg;

		public boolean ok() {
			return "1".equals(status);
		}
	}
}
