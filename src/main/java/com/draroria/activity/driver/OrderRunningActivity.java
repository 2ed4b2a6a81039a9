/*
 * Accepted-order screen that reads the order id, passenger phone and charging value from the
 * launching Intent, shows the phone, and offers call and charge buttons. Charging passes order_id
 * and charging on to ChargeActivity and finishes this screen, so Back from charging does not
 * return here.
 */
package com.draroria.activity.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draroria.R;

/**
 * 已接单：联系乘客，开始计费
 */
public class OrderRunningActivity extends Activity implements View.OnClickListener {
	private String order_id;
	private String mobile;
	private String charging;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_running);
		order_id = getIntent().getStringExtra("order_id");
		mobile = getIntent().getStringExtra("0");// 乘客电话放在键 "0" 下
		charging = getIntent().getStringExtra("charging");
		((TextView) findViewById(R.id.tvTitle)).setText("代驾订单");
		((TextView) findViewById(R.id.tvMobile)).setText(mobile);
		findViewById(R.id.btnCall).setOnClickListener(this);
		findViewById(R.id.btnCharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCall:
			// ACTION_CALL places the call at once instead of opening the dialer, and the stored
			// number is used exactly as given.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
			break;
		case R.id.btnCharge:
			Intent intent = new Intent(this, ChargeActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("charging", charging);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
