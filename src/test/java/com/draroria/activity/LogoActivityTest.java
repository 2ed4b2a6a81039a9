/*
 * Tests the start path. LogoActivity copies the city database and waits at least two seconds. It
 * then opens the welcome screen on a first launch, or the main tab otherwise, and still reaches
 * the main tab with no network or no data directory. The main tab starts BgService, and each of
 * its buttons opens its screen with the right listType.
 */
package com.draroria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.activity.custom.CarShareActivity;
import com.draroria.activity.custom.ParkActivity;
import com.draroria.activity.leftmenu.MyOrderActivity;
import com.draroria.db.AddressDBHelper;
import com.draroria.service.BgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	/**
	 * A path inside the directory that TestHost.dataDir creates; it is deleted before each test,
	 * so the copy always runs.
	 */
	private static final String DB = "/data/data/com.draroria/databases/city.db";

	@Before
	public void setUp() {
		TestHost.dataDir();
		new File(DB).delete();
	}

	private Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
	}

	private Intent next(final LogoActivity logo) throws Exception {
		// Waits for the next started activity and also checks that LogoActivity finished itself.
		final Intent[] started = new Intent[1];
		TestHost.idleUntil(() -> (started[0] = shadowOf(logo).getNextStartedActivity()) != null);
		assertNotNull("没有打开下一屏", started[0]);
		assertTrue(logo.isFinishing());
		return started[0];
	}

	@Test
	public void logoCopiesCityDbThenWelcomeOnFirstLoginElseMainTab() throws Exception {
		long start = SystemClock.uptimeMillis();
		// 两秒内离开又回来，下一屏只打开一次
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher()).setup().pause().resume().get();
		AddressDBHelper db = AddressDBHelper.getInstance(logo);
		// A successful lookup shows the copied database is present and readable.
		assertEquals("2", db.getCurCityID("上海"));
		db.close();

		Intent welcome = next(logo);
		// Measured from before setup, so the two-second delay counts from launch.
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		assertEquals(WelcomeHelpActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getBooleanExtra("is_first_login", false));
		// Waiting past the delay again, then idling, checks that the pause and resume did not
		// schedule a second start.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(logo).getNextStartedActivity());

		WelcomeHelpActivity w = Robolectric.buildActivity(WelcomeHelpActivity.class, welcome).setup().get();
		w.findViewById(R.id.btnStart).performClick();
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(w).getNextStartedActivity().getComponent().getClassName());

		// 没有网络：提示后照样进入主页
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// This launch is expected to go to the main tab, not the welcome screen.
		LogoActivity again = Robolectric.buildActivity(LogoActivity.class, launcher()).setup().get();
		assertEquals("无可用网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainTabActivity.class.getName(), next(again).getComponent().getClassName());

		// 手机上没有应用的数据目录：复制不了，照样进入主页
		new File(DB).delete();
		// File.delete removes only empty directories, so the file goes first, then databases, then
		// the app directory.
		new File(DB).getParentFile().delete();
		new File(DB).getParentFile().getParentFile().delete();
		LogoActivity bare = Robolectric.buildActivity(LogoActivity.class, launcher()).setup().get();
		assertEquals(MainTabActivity.class.getName(), next(bare).getComponent().getClassName());
		// Restores the directory for later tests in the same JVM.
		TestHost.dataDir();
	}

	@Test
	public void mainTabStartsBgServiceAndButtonsOpenTheScreens() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// 主页启动后台服务，由它定时启动定位
		assertEquals(BgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The three arrays line up by index: each button, the screen it opens, and the listType
		// extra, read as 0 when absent.
		int[] buttons = { R.id.btnPark, R.id.btnCarShare, R.id.btnParkMap, R.id.btnRepairMap,
				R.id.btnRentMap, R.id.btnMyOrder };
		Class<?>[] screens = { ParkActivity.class, CarShareActivity.class, OthersMapActivity.class,
				OthersMapActivity.class, OthersMapActivity.class, MyOrderActivity.class };
		int[] listTypes = { 0, 0, 1, 2, 3, 0 };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only its own
			// click.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(listTypes[i], intent.getIntExtra("listType", 0));
		}
	}
}
