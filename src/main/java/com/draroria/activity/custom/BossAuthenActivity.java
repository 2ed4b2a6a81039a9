/*
 * Screen with no logic of its own; it only shows the boss_authen layout and sets its title.
 */
package com.draroria.activity.custom;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.draroria.R;

/**
 * 商家认证
 */
public class BossAuthenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boss_authen);
		((TextView) findViewById(R.id.tvTitle)).setText("商家认证");
	}
}
