/*
 * Application subclass that publishes itself through a static getter once onCreate runs, and keeps
 * a list of the activities passed to addActivity.
 */
package com.draroria;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class YueDriverApplication extends Application {
	/**
	 * Null until onCreate runs, so getInstance returns null before the application is created.
	 */
	private static YueDriverApplication instance;
	// 打开过的activity
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static YueDriverApplication getInstance() {
		return instance;
	}

	// 将activity添加到activity数组
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
