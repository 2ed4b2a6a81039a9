/*
 * Address entry screen that geocodes the typed text within the city name saved in shared
 * preferences, and returns a successful lookup as the activity result. The click handler stores
 * city and addr in fields and starts the asynchronous search. The geocoder then calls
 * onGetGeoCodeResult, which reads those same fields, so they carry state from request to reply. A
 * failed lookup shows a toast and leaves the screen open for another try.
 */
package com.draroria.activity.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.draroria.R;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;

/**
 * 输入地址，查出经纬度后返回 city、addr、loc_x（经度）、loc_y（纬度）
 */
public class AddressActivity extends Activity implements OnGetGeoCoderResultListener {
	private EditText etAddr;
	private GeoCoder mSearch;
	/**
	 * Set on each OK click just before geocoding, and sent back in the result so the caller gets
	 * the exact city that was searched.
	 */
	private String city;
	private String addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		((TextView) findViewById(R.id.tvTitle)).setText("输入地址");
		etAddr = (EditText) findViewById(R.id.etAddr);
		mSearch = GeoCoder.newInstance();
		// The activity is its own listener, so forward results arrive in onGetGeoCodeResult below.
		mSearch.setOnGetGeoCodeResultListener(this);
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before the blank check, so input of only spaces is rejected.
				addr = etAddr.getText().toString().trim();
				if (StringUtil.isBlank(addr)) {
					Tools.toast(getApplicationContext(), "请输入地址");
					return;
				}
				city = SharedPrefUtil.getCityName();
				mSearch.geocode(new GeoCodeOption().city(city).address(addr));
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code counts as not found.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Tools.toast(getApplicationContext(), "未找到该地址");
			return;
		}
		Intent data = new Intent();
		data.putExtra("city", city);
		data.putExtra("addr", addr);
		// Longitude goes under loc_x and latitude under loc_y, the same x/y convention as the
		// x_point and y_point fields of the list beans.
		data.putExtra("loc_x", result.getLocation().longitude);
		data.putExtra("loc_y", result.getLocation().latitude);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Required by the listener interface; this screen requests no reverse lookups.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}
