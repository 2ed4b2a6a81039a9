/*
 * Home screen whose buttons open the park, car-share, three map and order screens, and which
 * starts the background service when it is created. A single click handler tells the buttons apart
 * by view id.
 */
package com.draroria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draroria.R;
import com.draroria.activity.custom.CarShareActivity;
import com.draroria.activity.custom.ParkActivity;
import com.draroria.activity.leftmenu.MyOrderActivity;
import com.draroria.service.BgService;

/**
 * 主页：进入各个功能
 */
public class MainTabActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		// The activity is the listener for all six buttons, so adding a button also needs a case
		// in onClick.
		findViewById(R.id.btnPark).setOnClickListener(this);
		findViewById(R.id.btnCarShare).setOnClickListener(this);
		findViewById(R.id.btnParkMap).setOnClickListener(this);
		findViewById(R.id.btnRepairMap).setOnClickListener(this);
		findViewById(R.id.btnRentMap).setOnClickListener(this);
		findViewById(R.id.btnMyOrder).setOnClickListener(this);
		// 后台服务定时启动定位服务，列表、下单按它存下的位置
		startService(new Intent(this, BgService.class));
	}

	@Override
	public void onClick(View v) {
		// One Intent is filled in by the switch, and the single startActivity call after it
		// launches whichever target was set.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnPark:
			intent.setClass(this, ParkActivity.class);
			break;
		case R.id.btnCarShare:
			intent.setClass(this, CarShareActivity.class);
			break;
		case R.id.btnParkMap:// 停车地图
			// OthersMapActivity is reused for the three maps, and only the listType extra differs
			// between them: 1 here, 2 and 3 below.
			intent.setClass(this, OthersMapActivity.class).putExtra("listType", 1);
			break;
		case R.id.btnRepairMap:// 修车地图
			intent.setClass(this, OthersMapActivity.class).putExtra("listType", 2);
			break;
		case R.id.btnRentMap:// 租车地图
			intent.setClass(this, OthersMapActivity.class).putExtra("listType", 3);
			break;
		case R.id.btnMyOrder:
			intent.setClass(this, MyOrderActivity.class);
			break;
		default:
			// An unknown id returns before startActivity, because the Intent has no target class
			// set.
			return;
		}
		startActivity(intent);
	}
}
