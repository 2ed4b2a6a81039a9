/*
 * Rebate notice that shows the amount and order number from the launching Intent and closes on OK.
 * On pause it stops the media player and vibrator held in MessageReceiver's static fields.
 */
package com.draroria.activity.custom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draroria.Constants;
import com.draroria.R;
import com.draroria.receiver.MessageReceiver;

/**
 * 返利提示：显示订单的返利金额
 */
public class RebeteMoneyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebete_money);
		((TextView) findViewById(R.id.tvTitle)).setText("返利");
		((TextView) findViewById(R.id.tvMoney)).setText("返利金额：" + getIntent().getStringExtra(Constants.BACK_MONEY) + "元");
		((TextView) findViewById(R.id.tvOrderSn)).setText("订单号：" + getIntent().getStringExtra("order_detail"));
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开页面时停止推送到来时的提示音和震动
		if (MessageReceiver.mp != null) {
			if (MessageReceiver.mp.isPlaying()) {
				MessageReceiver.mp.stop();
			}
			MessageReceiver.mp.release();
			MessageReceiver.mp = null;
		}
		// The vibrator field is not cleared, so cancel runs on every pause while the field is set.
		if (MessageReceiver.mVibrator != null) {
			MessageReceiver.mVibrator.cancel();
		}
	}
}
