/*
 * Starts BgService under Robolectric and checks that it runs in the foreground with notification
 * id 1. It must schedule one RTC_WAKEUP alarm repeating every three minutes, whose PendingIntent
 * starts LocationService, and cancel that alarm when destroyed.
 */
package com.draroria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BgServiceTest {
	@Test
	public void foregroundWithRepeatingAlarmForLocationCancelledOnDestroy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<BgService> c = Robolectric.buildService(BgService.class, new Intent(app, BgService.class))
				.create().startCommand(0, 1);
		assertEquals(1, shadowOf(c.get()).getLastForegroundNotificationId());
		assertEquals("bgservice正在运行", shadowOf(c.get()).getLastForegroundNotification().tickerText);

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm a = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		// 3 * 60 * 1000 = 180000 ms.
		assertEquals(3 * 60 * 1000, a.getIntervalMs());
		// The fake clock is not advanced, so the alarm's PendingIntent is sent by hand to see what
		// it launches.
		a.operation.send();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

		c.destroy();
		// destroy must leave no alarm scheduled.
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}
}
