/*
 * Date helpers that format the current time, or the current time shifted by some minutes, with a
 * SimpleDateFormat pattern. A picker dialog writes the chosen date and time into a text field.
 * Formatting uses the default locale and time zone.
 */
package com.draroria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.draroria.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	// 当前时间按pattern格式化，pattern中的汉字原样输出
	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// 当前时间加minutes分钟后按pattern格式化
	public static String converDate(String pattern, int minutes) {
		Calendar calendar = Calendar.getInstance();
		// Negative minutes shift backwards. For example, adding 90 at 23:45 gives 01:15, and
		// Calendar carries the change into the next day.
		calendar.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/**
	 * 弹出日期时间选择框，view为time_layout，确定后把所选时间以 MM-dd HH:mm 填入field。
	 * type：调用者都传2（日期加时间），这里不区分
	 */
	public static void showDateTimePicker(Activity activity, View view, final EditText field,
			int type, String title, boolean is24Hour) {
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(is24Hour);
		new AlertDialog.Builder(activity).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getMonth is zero-based, hence the +1. For example, 7 March 09:05 shows
						// as 03-07 09:05, and the year is not included.
						field.setText(String.format("%02d-%02d %02d:%02d",
								datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
