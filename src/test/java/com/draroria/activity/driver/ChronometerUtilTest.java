/*
 * Drives a Chronometer through ChronometerUtil on Robolectric's fake clock. It checks that pausing
 * keeps the elapsed time and that starting again resumes from it. It also checks that stopping
 * resets the display to 00:00 and that FormatDate turns the displayed text into seconds.
 */
package com.draroria.activity.driver;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.widget.Chronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChronometerUtilTest {
	private Chronometer c;

	/** 假时钟走过 ms 后秒表显示的时长 */
	private long after(long ms) {
		SystemClock.sleep(ms);
		// Elapsed time is measured against the chronometer's base, so after(0) right after
		// stopping gives 0 only if stop moved the base to the current time.
		return SystemClock.elapsedRealtime() - c.getBase();
	}

	@Test
	public void pauseKeepsTimeStartResumesStopResets() {
		c = new Chronometer(RuntimeEnvironment.getApplication());
		ChronometerUtil u = new ChronometerUtil(c);
		u.onRecordStart();
		assertEquals("00:00", c.getText().toString());
		assertEquals(90000, after(90000));
		u.onRecordPause();
		after(60000);
		u.onRecordStart();
		assertEquals("01:30", c.getText().toString());
		// 90 s before the pause plus 10 s after resuming make 100000 ms; the 60 s spent paused are
		// not counted.
		assertEquals(100000, after(10000));
		u.onRecordStop();
		assertEquals("00:00", c.getText().toString());
		assertEquals(0, after(0));
		// 02:30 is 2 * 60 + 30 = 150 seconds.
		assertEquals(150, (int) u.FormatDate("02:30"));
		// 过了一小时，秒表显示 时:分:秒
		after(3750000);
		u.onRecordPause();
		u.onRecordStart();
		// 3750000 ms is 3750 s, that is 1 h 2 min 30 s, so the text now carries hours and
		// FormatDate must read three fields.
		assertEquals(3750, (int) u.FormatDate(c.getText().toString()));
	}
}
