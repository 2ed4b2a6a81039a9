// Stand-in for the JPush push SDK: 界面生命周期的统计回调；本地没有推送服务，无事可做。
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void onResume(Context context) {}

	public static void onPause(Context context) {}
}
