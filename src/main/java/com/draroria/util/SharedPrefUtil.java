/*
 * Reads and writes the app's settings in the private preferences file "draroria", fetching it from
 * the application instance on every call. Plain values are stored directly. The location and the
 * logged-in user are stored as fastjson strings and parsed again on each read, so each getter call
 * returns a new object. Every write uses commit(), which writes synchronously before it returns.
 * Missing entries fall back to defaults: true for the two first-time flags, empty strings, zero,
 * or an empty bean.
 */
package com.draroria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.draroria.YueDriverApplication;
import com.draroria.bean.LocInfo;
import com.draroria.bean.UserBean;

/**
 * 应用设置，保存在 draroria 文件中
 */
public class SharedPrefUtil {
	private static final String FIRST_LOGIN = "first_login";
	private static final String LOC_INFO = "loc_info";
	private static final String LOGIN_BEAN = "login_bean";
	private static final String CITY_NAME = "city_name";
	private static final String CITY_ID = "city_id";
	private static final String LNG = "lng";
	private static final String LAT = "lat";
	private static final String DRIVER_TIME = "driver_time";
	private static final String IS_FIRST = "is_first";
	private static final String IGNORE_COUNT = "ignore_count";

	/**
	 * Not cached in a field; each read or write looks the file up again.
	 */
	private static SharedPreferences getSp() {
		return YueDriverApplication.getInstance().getSharedPreferences("draroria",
				Context.MODE_PRIVATE);
	}

	private static void putString(String key, String value) {
		getSp().edit().putString(key, value).commit();
	}

	// 是否第一次登录
	public static boolean isFistLogin() {
		return getSp().getBoolean(FIRST_LOGIN, true);
	}

	public static void setFistLogin(boolean first) {
		getSp().edit().putBoolean(FIRST_LOGIN, first).commit();
	}

	// 定位信息，没有时字段为null
	public static LocInfo getLocInfo() {
		String json = getSp().getString(LOC_INFO, null);
		// An absent entry yields a new LocInfo with default fields instead of null; a stored
		// string is parsed into a fresh object.
		return json == null ? new LocInfo() : JSON.parseObject(json, LocInfo.class);
	}

	public static void setLocInfo(LocInfo locInfo) {
		putString(LOC_INFO, JSON.toJSONString(locInfo));
	}

	// 登录用户类型，"1"为司机
	public static String getType() {
		// Reads through getLoginBean, so with no stored user the type is null and this returns "".
		String type = getLoginBean().type;
		return type == null ? "" : type;
	}

	// 登录用户，未登录时字段为null
	public static UserBean.data getLoginBean() {
		String json = getSp().getString(LOGIN_BEAN, null);
		return json == null ? new UserBean.data() : JSON.parseObject(json, UserBean.data.class);
	}

	public static void setLoginBean(UserBean.data bean) {
		putString(LOGIN_BEAN, JSON.toJSONString(bean));
	}

	// 当前城市名（不带“市”）
	public static String getCityName() {
		return getSp().getString(CITY_NAME, "");
	}

	public static void setCityName(String cityName) {
		putString(CITY_NAME, cityName);
	}

	public static String getCityId() {
		return getSp().getString(CITY_ID, "");
	}

	public static void setCityId(String cityId) {
		putString(CITY_ID, cityId);
	}

	// 经度
	public static float getLng() {
		// Stored as a float, so only about 7 significant digits survive; 0 means nothing has been
		// stored.
		return getSp().getFloat(LNG, 0);
	}

	public static void setLng(float lng) {
		getSp().edit().putFloat(LNG, lng).commit();
	}

	// 纬度
	public static float getLat() {
		return getSp().getFloat(LAT, 0);
	}

	public static void setLat(float lat) {
		getSp().edit().putFloat(LAT, lat).commit();
	}

	// 司机等待时间 时:分:秒
	public static String getDriverTime() {
		return getSp().getString(DRIVER_TIME, "");
	}

	public static void setDriverTime(String time) {
		putString(DRIVER_TIME, time);
	}

	// 订单开始执行前为true
	public static boolean getIsFirst() {
		// Defaults to true until setIsFirst(false) is committed.
		return getSp().getBoolean(IS_FIRST, true);
	}

	public static void setIsFirst(boolean first) {
		getSp().edit().putBoolean(IS_FIRST, first).commit();
	}

	// 司机忽略订单的次数
	public static int getIgnoreCount() {
		// Returns whatever count was last stored; this class does no incrementing.
		return getSp().getInt(IGNORE_COUNT, 0);
	}

	public static void setIgnoreCount(int count) {
		getSp().edit().putInt(IGNORE_COUNT, count).commit();
	}
}
