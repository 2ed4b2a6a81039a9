/*
 * Welcome screen whose start button clears the stored first-login flag when the launching Intent
 * said so, then replaces itself with the home screen.
 */
package com.draroria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draroria.R;
import com.draroria.util.SharedPrefUtil;

/**
 * 首次登录的欢迎页
 */
public class WelcomeHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_help);
		// The flag defaults to false when the extra is absent, so the stored flag is left
		// untouched.
		final boolean isFirstLogin = getIntent().getBooleanExtra("is_first_login", false);
		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记下首次登录已完成，之后启动直接进入主页
				if (isFirstLogin) {
					SharedPrefUtil.setFistLogin(false);
				}
				startActivity(new Intent(WelcomeHelpActivity.this, MainTabActivity.class));
				// Finishing here means Back from the home screen does not come back to this page.
				finish();
			}
		});
	}
}
