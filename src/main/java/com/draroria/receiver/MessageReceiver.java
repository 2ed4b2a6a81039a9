/*
 * Handles push broadcasts carrying an order: onReceive parses the extras JSON and, depending on
 * which keys are present, opens either the rebate screen with a looping notification sound and
 * vibration, or the order detail screen. The receiver's context is stored in a static field that
 * startMPAndVibrator and both screen launchers read, so onReceive must run before any of them.
 */
package com.draroria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.draroria.Constants;
import com.draroria.activity.custom.RebeteMoneyActivity;
import com.draroria.activity.driver.MyOrderDetailActivity;
import com.draroria.util.DateUtil;
import com.draroria.util.ExampleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MessageReceiver extends BroadcastReceiver {
	/**
	 * Static so the static startMPAndVibrator can reach it; it holds whichever context the latest
	 * onReceive delivered.
	 */
	private static Context context;
	public static final String MESSAGE_RECEIVED_ACTION = "com.draroria.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private Intent intent;
	private JSONObject extraJson;
	public static Vibrator mVibrator;
	/**
	 * Kept across calls so the next startMPAndVibrator can release a player that is still looping.
	 */
	public static MediaPlayer mp;
	private static final String TAG = "JPush";
	public static Uri uri;

	// 接收到后进行操作
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			String messge = intent.getStringExtra(KEY_MESSAGE);
			String extras = intent.getStringExtra(KEY_EXTRAS);
			JSONObject extraJson;
			try {
				// 没有 extras 的消息当作坏的 JSON
				extraJson = new JSONObject(extras == null ? "" : extras);
				// isNull is true for a missing key or a JSON null. So
				// {"order_id":"5","order_sn":"A","rebete_money":"3"} goes to the rebate screen,
				// {"order_id":"5"} alone goes to order details, and extras with no order_id open
				// nothing.
				if (!extraJson.isNull("order_id")
						&& !extraJson.isNull("order_sn")
						&& !extraJson.isNull("rebete_money")) {
					String order_id = extraJson.getString("order_id");
					String order_sn = extraJson.getString("order_sn");
					String rebete_money = extraJson.getString("rebete_money");
					comeRebeteMoney(order_id, order_sn, rebete_money);
				} else if (!extraJson.isNull("order_id")) {
					String order_id = extraJson.getString("order_id");
					comeOrder(order_id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The summary is built even when parsing failed, so a message with bad extras still
			// reaches setCostomMsg.
			StringBuilder showMsg = new StringBuilder();
			showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
			if (!ExampleUtil.isEmpty(extras)) {
				showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
			}
			setCostomMsg(showMsg.toString());
		}
	}

	private void setCostomMsg(String msg) {

	}

	/**
	 * 播放声音，启动震动
	 */
	public static void startMPAndVibrator() {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (mp != null) {
			mp.release();// 停掉并释放上一条返利消息还在循环的声音
		}
		mp = new MediaPlayer();
		// 读取系统默认的通知声音
		uri = RingtoneManager.getActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION);
		try {
			if (uri != null) {
				// If loading the sound throws, the catch below also skips the vibration step,
				// since both share this try.
				mp.setDataSource(context, uri);
				mp.prepare();
				mp.setLooping(true);// 设置音频文件在播放结束时是否重复播放
				mp.start();
				Log.i(TAG, "声音" + DateUtil.getTime("HH:mm:ss"));
			}
			if (mVibrator != null) {
				long[] pattern = { 100, 10, 100, 1000 }; // 停止 开启 停止 开启
				mVibrator.vibrate(pattern, 0); // 从索引 0 开始按上面的节奏循环震动
				Log.i(TAG, "震动" + DateUtil.getTime("HH:mm:ss"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void comeOrder(String order_id) {
		intent = new Intent(context, MyOrderDetailActivity.class);
		// Required because the start comes from a receiver context, which has no activity task of
		// its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("order_id", order_id);
		context.startActivity(intent);
		Log.i(TAG, "订单页面" + DateUtil.getTime("HH:mm:ss"));
	}

	private void comeRebeteMoney(String order_id, String order_sn,
			String rebete_money) {
		startMPAndVibrator(); // 仅仅在返利页面时播放提示音和震动

		intent = new Intent(context, RebeteMoneyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("order_id", order_id);

		// The order number is passed under the key order_detail, not order_sn.
		intent.putExtra(Constants.BACK_MONEY, rebete_money);
		intent.putExtra("order_detail", order_sn);
		context.startActivity(intent);
		Log.i(TAG, "返利页面" + DateUtil.getTime("HH:mm:ss"));
	}

}
