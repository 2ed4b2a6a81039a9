/*
 * Screen that only sets its layout and title. It also hosts the reply model for the ad list.
 */
package com.draroria.activity.custom;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.draroria.R;

import java.util.List;

/**
 * 一键预订
 */
public class OneKeyOrderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_order);
		((TextView) findViewById(R.id.tvTitle)).setText("一键预订");
	}

	/** 广告列表 */
	public static class OrderAD {
		public String status;
		public String msg;
		public List<Data> data;

		public boolean ok() {
			// This check is null-safe: a missing status gives false, not an exception.
			return "1".equals(status);
		}

		public List<Data> getData() {
			return data;
		}

		public static class Data {
			public String image;
		}
	}
}
