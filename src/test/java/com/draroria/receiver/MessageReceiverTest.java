/*
 * Sends MessageReceiver's broadcast with a JSON extras string and checks which screen it starts.
 * An order_id alone opens the incoming-order screen. With order_sn and rebete_money as well, it
 * opens the rebate screen, plays the notification sound and vibrates. Other or unparsable extras
 * start nothing. Pausing RebeteMoneyActivity ends the receiver's static MediaPlayer, clears it and
 * stops the vibration.
 */
package com.draroria.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.activity.custom.RebeteMoneyActivity;
import com.draroria.activity.driver.MyOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	// 推送消息广播，返回它打开的界面
	private Intent push(String extras) {
		app.sendBroadcast(new Intent(MessageReceiver.MESSAGE_RECEIVED_ACTION).putExtra("extras", extras));
		// Broadcasts are delivered on the main looper, so it is drained before reading the started
		// activity; null means nothing started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void orderOpensIncomingOrderAndRebateRingsUntilLeft() {
		Intent order = push("{\"order_id\":\"1001\"}");
		assertEquals(MyOrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1001", order.getStringExtra("order_id"));

		// 手机上有默认通知铃声
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		// The player needs a notification sound setting plus media info registered for that data
		// source. MediaInfo(1000, 0) is a 1 s clip prepared with no delay.
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent rebate = push("{\"order_id\":\"1001\",\"order_sn\":\"SN1001\",\"rebete_money\":\"3.50\"}");
		assertEquals(RebeteMoneyActivity.class.getName(), rebate.getComponent().getClassName());
		// 铃声还在响时又来一条返利：上一段声音停掉释放，只响新的
		MediaPlayer first = MessageReceiver.mp;
		rebate = push("{\"order_id\":\"1001\",\"order_sn\":\"SN1001\",\"rebete_money\":\"3.50\"}");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer mp = MessageReceiver.mp;
		assertTrue(mp.isPlaying());
		assertTrue(shadowOf(MessageReceiver.mVibrator).isVibrating());

		ActivityController<RebeteMoneyActivity> c = Robolectric.buildActivity(RebeteMoneyActivity.class, rebate).setup();
		assertEquals("返利金额：3.50元", ((TextView) c.get().findViewById(R.id.tvMoney)).getText().toString());
		c.pause();
		// Pausing the rebate screen releases the player, clears the static field and stops the
		// vibration.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertNull(MessageReceiver.mp);
		assertFalse(shadowOf(MessageReceiver.mVibrator).isVibrating());
	}

	@Test
	public void otherOrBadExtrasOpenNothing() {
		// No order_id, a non-JSON string and a missing extra each start nothing.
		assertNull(push("{\"order_sn\":\"SN1001\",\"rebete_money\":\"3.50\"}"));
		assertNull(push("order_id=1001"));
		assertNull(push(null));
	}
}
