/*
 * Runs the app launcher-style under Robolectric. It starts the API server double and creates the
 * data directory. It then opens LogoActivity and prints its visible text. It waits for the
 * activity that LogoActivity starts next, then builds and prints that one too.
 */
package com.draroria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroria.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 启动：在宿主 Robolectric 上以启动器方式打开 LogoActivity，接口服务器替身在旁运行（README 的启动命令） */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		TestHost.startServer();
		// draroria.server is a system property holding the server URL; startServer takes its port.
		System.out.println("接口服务器替身：" + System.getProperty("draroria.server"));
		TestHost.dataDir();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
		Activity screen = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
		show(screen);
		final Activity logo = screen;
		final Intent[] next = new Intent[1];
		// Idles the main looper until LogoActivity starts something, for up to about 15 s; if
		// nothing starts, next[0] stays null and the following statement throws.
		TestHost.idleUntil(() -> (next[0] = shadowOf(logo).getNextStartedActivity()) != null);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
		show(Robolectric.buildActivity(cls, next[0]).setup().get());
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A depth-first walk that prints only TextViews currently shown; Button and EditText
		// extend TextView, so their text prints too.
		if (v instanceof TextView && v.isShown()) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
