package com.draroria.util;

import android.content.Context;
import android.widget.Toast;

public class Tools {
	private static long lastClickTime;

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastFailure(Context context) {
		toast(context, "网络连接失败，请稍后再试");
	}

	// 距上次调用不到500毫秒算作连击
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
