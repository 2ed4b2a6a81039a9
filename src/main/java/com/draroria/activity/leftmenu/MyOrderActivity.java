/*
 * Order screen that hosts the history order list fragment in order_container and adds it only on
 * first creation.
 */
package com.draroria.activity.leftmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.fragment.HistoryOrderListFrgment;

/**
 * 我的订单
 */
public class MyOrderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		((TextView) findViewById(R.id.tvTitle)).setText("我的订单");
		// 重建时由 FragmentManager 恢复，不再重复添加
		if (savedInstanceState == null) {
			// commit is asynchronous, so the fragment attaches after onCreate returns.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.order_container, new HistoryOrderListFrgment()).commit();
		}
	}
}
