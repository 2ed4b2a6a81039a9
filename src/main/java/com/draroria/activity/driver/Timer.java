/*
 * Elapsed-time counter in milliseconds that advances only when elapseTime is called. After pause,
 * the next call only resets the reference point, so paused time is never counted. All methods are
 * synchronized because one thread ticks while another reads.
 */
package com.draroria.activity.driver;

import android.os.SystemClock;

/**
 * 等候计时：从给定的时分秒起累计，由后台线程不断调用 elapseTime() 走时
 */
public class Timer {
	private long mElapsed;// 已累计的毫秒数
	private long mLast;// 上次 elapseTime() 的时刻
	private boolean mRunning = false;// false 时下一次 elapseTime() 只记下起点

	public Timer(int hour, int minute, int second) {
		// Long arithmetic avoids int overflow. For example, 1, 2, 3 gives ((60+2)*60+3)*1000 =
		// 3723000 ms.
		mElapsed = ((hour * 60L + minute) * 60L + second) * 1000L;
	}

	/** 累加自上次调用以来经过的时间 */
	public synchronized void elapseTime() {
		// elapsedRealtime is monotonic, so changes to the wall clock do not affect the count.
		long now = SystemClock.elapsedRealtime();
		if (mRunning) {
			mElapsed += now - mLast;
		}
		mLast = now;
		mRunning = true;
	}

	/** 暂停，直到下一次 elapseTime() */
	public synchronized void pause() {
		mRunning = false;
	}

	public synchronized int getHour() {
		// With the example above, 3723000 ms reads back as 1 h, 2 min, 3 s and 0 tenths.
		return (int) (mElapsed / 3600000L);
	}

	public synchronized int getMinute() {
		return (int) (mElapsed / 60000L % 60);
	}

	public synchronized int getSecond() {
		return (int) (mElapsed / 1000L % 60);
	}

	/** 十分之一秒 */
	public synchronized int getDecSecond() {
		return (int) (mElapsed / 100L % 10);
	}
}
