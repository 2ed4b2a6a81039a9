/*
 * Foreground service that, on each start, schedules a repeating wake-up alarm launching
 * LocationService every three minutes (180000 ms) and keeps itself alive with an ongoing
 * notification; onDestroy cancels that alarm.
 */
package com.draroria.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.draroria.R;

import java.util.Calendar;

//后台服务
public class BgService extends Service {
	private Context context;
	private AlarmManager alarmMgr;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Set only here, so onDestroy depends on onStartCommand having run at least once.
		alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		setAlarmToUploadLocation();

		// 使service常驻内存
		Notification notification = new Notification(R.drawable.ic_launcher,
				"bgservice正在运行", System.currentTimeMillis());
		// Tapping the notification sends the same start intent to this service again.
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		notification.setLatestEventInfo(this, "bgservice正在运行", "bgservice正在运行",
				pintent);
		// 前台通知的 id 不能为 0
		startForeground(1, notification);

		Log.i("BgService", "开启");
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	private void setAlarmToUploadLocation() {
		long ms = 3 * 60 * 1000;// 设置三分钟 重复调用一次
		Intent intent = new Intent(this, LocationService.class);
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long now = Calendar.getInstance().getTimeInMillis();
		// 从现在开始，每隔 ms 唤醒设备启动一次定位服务
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, now, ms, alarmIntent);
	}

	@Override
	public void onDestroy() {
		// Rebuilt with the same component and request code 0 so the alarm manager matches and
		// cancels the alarm set earlier.
		Intent intent = new Intent(this, LocationService.class);
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmIntent);
		super.onDestroy();
	}
}
