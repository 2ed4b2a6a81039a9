package com.draroria.activity.driver;

import android.os.SystemClock;
import android.widget.Chronometer;

/**
 * Chronometer wrapper whose pause keeps the elapsed time, so a later start resumes from it.
 */
public class ChronometerUtil {
	private Chronometer  recordChronometer;  //秒表
	private long recordingTime = 0;//已计时长

	public ChronometerUtil(Chronometer  recordChronometer) {
		this.recordChronometer = recordChronometer;
	}
	 /** 开始秒表 */
	public void onRecordStart() {
            // Shifting base back by the stored time resumes the display; 90000 ms stored shows
            // 01:30.
            recordChronometer.setBase(SystemClock.elapsedRealtime() - recordingTime);
            recordChronometer.start();
	}

	 public void onRecordPause(){
        //stop为停止秒表，pause为暂停
        recordChronometer.stop();
        recordingTime = SystemClock.elapsedRealtime() - recordChronometer.getBase();
	 }

	 /** 清空秒表 */
    public void onRecordStop() {
        recordingTime =0;
        // Resets the display without stopping the clock.
        recordChronometer.setBase(SystemClock.elapsedRealtime());
    }

	 /**
	  * "02:30" gives 150. Input needs a colon and numeric parts, or it throws.
	  * Past an hour the stopwatch shows hours too: "1:02:30" gives 3750.
	  */
	 public Integer FormatDate(String date){
		Integer temp=0;
		String[] str = date.split(":");
		if (str[0]!=null&&!"".equals(str[0])&&Integer.valueOf(str[0])!=0) {
			temp +=Integer.valueOf(str[0])*60;
		}
		if (str[1]!=null&&!"".equals(str[1])&&Integer.valueOf(str[1])!=0) {
			temp += Integer.valueOf(str[1]);
		}
		if (str.length > 2) {// 时:分:秒
			temp = temp * 60 + Integer.valueOf(str[2]);
		}
		 return temp;
	 }

}
