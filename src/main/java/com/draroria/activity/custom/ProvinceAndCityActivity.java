/*
 * City picker that loads {id, name} pairs from the read-only city database, shows the names in a
 * simple list and returns the tapped city's id and name as the result. The names are added in the
 * same order as cities, so one list position indexes both.
 */
package com.draroria.activity.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.db.AddressDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市，返回 cityid 和 cityname
 */
public class ProvinceAndCityActivity extends Activity {
	private List<String[]> cities;// {id, name}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_city);
		((TextView) findViewById(R.id.tvTitle)).setText("选择城市");
		AddressDBHelper helper = AddressDBHelper.getInstance(this);
		cities = helper.getCities();
		// The rows are already copied into cities, so the database can be closed here, and the
		// next getInstance call reopens it.
		helper.close();
		List<String> names = new ArrayList<String>();
		for (String[] city : cities) {
			names.add(city[1]);
		}
		ListView lvCity = (ListView) findViewById(R.id.lvCity);
		lvCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position maps straight into cities because names was filled in the same
				// order with nothing filtered out.
				data.putExtra("cityid", cities.get(position)[0]);
				data.putExtra("cityname", cities.get(position)[1]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
