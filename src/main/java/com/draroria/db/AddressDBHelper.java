/*
 * Shared read-only handle on the city database file. getInstance returns one cached helper and
 * opens a new one after the cached database has been closed, so callers may close it after use.
 * The lookups use parameterized SQL and close their cursors before returning.
 */
package com.draroria.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市数据库（LogoActivity从res/raw/city复制而来），只读
 */
public class AddressDBHelper {
	private static final String DB_PATH = "/data/data/com.draroria/databases/city.db";
	private static AddressDBHelper instance;
	private SQLiteDatabase db;

	private AddressDBHelper() {
		// Opening throws if no database file exists at DB_PATH yet.
		db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
	}

	// 之前的实例已关闭时重新打开
	public static synchronized AddressDBHelper getInstance(Context context) {
		// Synchronized so that two threads cannot both see a closed handle and each open a new
		// one.
		if (instance == null || !instance.db.isOpen()) {
			instance = new AddressDBHelper();
		}
		return instance;
	}

	// 按城市名（不带“市”）查城市id，没有时返回null
	public String getCurCityID(String name) {
		String id = null;
		// The name is bound as a parameter, so quotes in it need no escaping. If names repeat, the
		// first row wins.
		Cursor cursor = db.rawQuery("select id from city where name = ?", new String[] { name });
		if (cursor.moveToFirst()) {
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}

	// 所有城市 {城市id, 城市名}，按省份再按id排序
	public List<String[]> getCities() {
		List<String[]> cities = new ArrayList<String[]>();
		Cursor cursor = db.rawQuery("select id, name from city order by province_id, id", null);
		while (cursor.moveToNext()) {
			cities.add(new String[] { cursor.getString(0), cursor.getString(1) });
		}
		cursor.close();
		return cities;
	}

	public void close() {
		db.close();
	}
}
