/*
 * Tests the MyActivity dialogs that end the game, treating a kill of the test's own process, as
 * ShadowProcess records it, as quitting. Each test starts the app through PhoneRule and presses
 * the dialog buttons directly.
 */
package com.zenranex.comm;

import static com.zenranex.PhoneRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.zenranex.LocalServer;
import com.zenranex.PhoneRule;
import com.zenranex.nd91.immt_a_chs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	@Rule
	public final PhoneRule phone = new PhoneRule();
	private final Context app = RuntimeEnvironment.getApplication();

	private static boolean killed() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	/**
	 * Sends a full down and up pair, as a real key press does, then lets the activity's reaction
	 * run.
	 */
	private static void press(Activity game, int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	@Test
	public void reloginDialogOnlyQuits() throws Exception {
		MyActivity game = (MyActivity) phone.start().get();
		// A TIP1 message on the activity's handler opens the relogin dialog. Its negative button
		// is hidden, so quitting is the only choice.
		game.handler.sendEmptyMessage(UiMsg.TIP1);
		idle();
		AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.relogin), shadowOf(relogin).getMessage());
		assertEquals(View.GONE, relogin.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		relogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(killed());
	}

	@Test
	public void backOnTheGameAsksToQuitAndCancelKeepsTheGame() throws Exception {
		Activity game = phone.start().get();
		press(game, KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.back_title), shadowOf(ask).getTitle());
		assertEquals(app.getString(R.string.click_back), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());
		assertFalse(killed());

		// Confirming the same question ends the process.
		press(game, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(killed());
	}

	@Test
	public void wifiErrorReportsTheDeviceAndQuits() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With this MAC address coming from WifiManager, the start checks show the wifi error.
		shadowOf(info).setMacAddress("02:00:CB:00:71:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// reportUrl is static, so it is pointed at the local server here and put back in finally
		// for the tests that follow.
		String reportUrl = Utils.reportUrl;
		try (LocalServer server = new LocalServer()) {
			Utils.reportUrl = server.url("/api/SaveUserDevice.aspx");
			phone.start();
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.wifiError), shadowOf(error).getMessage());
			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The report goes out off the main thread. By the time the process is killed it must
			// have reached the server, whose requests the next lines read.
			PhoneRule.idleUntil(MyActivityTest::killed);

			String report = server.requests.get(0);
			// The query starts with Product and then CPU_ABI, holds MODEL between other fields and
			// ends with GameId=50.
			assertTrue(report, report.startsWith("/api/SaveUserDevice.aspx?Product=" + Build.PRODUCT + "&CPU_ABI="));
			assertTrue(report, report.contains("&MODEL=" + Build.MODEL + "&"));
			assertTrue(report, report.endsWith("&GameId=50"));
		} finally {
			Utils.reportUrl = reportUrl;
		}
	}
}
