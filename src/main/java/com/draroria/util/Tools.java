/*
 * Toast helpers callable from any thread, plus a click guard that relies on one static timestamp.
 */
package com.draroria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Tools {
	private static long lastClickTime;

	// 网络回调可能在没有Looper的线程上，这时交给主线程显示
	public static void toast(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			// Reposts the same call to the main looper; when it runs there, the first branch shows
			// the toast.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					toast(context, msg);
				}
			});
		}
	}

	public static void toastFailure(Context context) {
		toast(context, "网络连接失败，请稍后再试");
	}

	// 距上次调用不到500毫秒算作连击
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// lastClickTime is static and updated on every call, so all callers share it; calls at
		// 1000 and 1400 ms make the second one return true, and the first call ever compares
		// against 0 and returns false.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
