/*
 * Tests IamMT end to end under Robolectric: the game screen built at start, the start checks that
 * stop the game, the mail window, and the update flow against a LocalServer. The game screen is a
 * FrameLayout, the first child of the content view, holding an edit text and the GL surface.
 * Windows the game opens are added after those two, so the mail view is child 2 and closing it
 * brings the count back to 2. Game callbacks are read through phone.told, and ends of the process
 * through ShadowProcess.
 */
package com.zenranex.nd91.immt_a_chs;

import static com.zenranex.PhoneRule.idle;
import static com.zenranex.PhoneRule.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenranex.LocalServer;
import com.zenranex.PhoneRule;
import com.zenranex.PlatformHandler;
import com.zenranex.comm.Utils;
import com.zenranex.host.Phone;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class IamMTTest {
	@Rule
	public final PhoneRule phone = new PhoneRule();
	private final Context app = RuntimeEnvironment.getApplication();

	private static FrameLayout gameScreen(Activity game) {
		return (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsTheGameScreenAndTellsTheGameItsPlatform() throws Exception {
		ActivityController<? extends Activity> controller = phone.start();
		FrameLayout screen = gameScreen(controller.get());
		assertEquals(2, screen.getChildCount());
		assertTrue(screen.getChildAt(0) instanceof Cocos2dxEditText);
		assertTrue(screen.getChildAt(1) instanceof Cocos2dxGLSurfaceView);

		// The first SetPlatformInfo line carries the channel ids and the apk type as JSON strings,
		// with an empty sub channel.
		JSONObject platform = new JSONObject(phone.told("SetPlatformInfo").get(0));
		assertEquals("200100200", platform.getString("MainChannelId"));
		assertEquals("", platform.getString("SubChannelId"));
		assertEquals("2", platform.getString("ApkType"));
		// getIpAddress must return an address that is not loopback.
		assertFalse(InetAddress.getByName(Utils.getIpAddress()).isLoopbackAddress());

		ShadowLog.clear();
		// Pausing and resuming the activity must reach the GL surface view, which logs each call.
		controller.pause().resume();
		assertEquals(Arrays.asList("onPause", "onResume"), logs("Cocos2dxGLSurfaceView"));
	}

	@Test
	public void eachFailingStartCheckShowsItsMessageWithOnlyQuit() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		long memory = Utils.AvailableMemory;
		// Each failure breaks one start check and pairs by index with messages, so the two arrays
		// must stay in the same order.
		Runnable[] failures = {
				() -> ShadowBuild.setModel("sdk_gphone64_arm64"),
				() -> shadowOf(activities).setDeviceConfigurationInfo(new ConfigurationInfo()),
				() -> Utils.AvailableMemory = Long.MAX_VALUE,
				() -> ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10),
				() -> shadowOf(network).setActiveNetworkInfo(null) };
		int[] messages = { R.string.no_simulator, R.string.no_gles, R.string.no_mem, R.string.no_rom, R.string.no_net };
		try {
			for (int i = 0; i < failures.length; i++) {
				// Phone.setUp, the build reset and the memory restore undo the previous
				// iteration's failure, so each launch meets only the failure set next.
				Phone.setUp(app);
				ShadowBuild.reset();
				Utils.AvailableMemory = memory;
				failures[i].run();
				Activity game = Phone.launch(app).get();

				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(app.getString(messages[i]), shadowOf(dialog).getMessage());
				assertEquals(app.getString(R.string.quit_game), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
				assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
				// A failed check leaves the content view empty, because the game screen is not
				// built.
				assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());

				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
				assertTrue(ShadowProcess.wasKilled(Process.myPid()));
				// Clears the recorded kill so the next iteration's assertion needs a kill of its
				// own.
				ShadowProcess.clearKilledProcesses();
			}
		} finally {
			// AvailableMemory is static, so the value changed by the third failure is put back
			// even if an assertion throws.
			Utils.AvailableMemory = memory;
		}
	}

	@Test
	public void mailWindowSendsWhatIsTypedAndCloses() throws Exception {
		FrameLayout screen = gameScreen(phone.start().get());
		PlatformHandler.openMailWindow("{\"friendName\":\"Ann\",\"mailId\":7}");
		idle();
		// The mail window lands after the two game views, at index 2.
		View mail = screen.getChildAt(2);
		assertEquals("Mail to: Ann", ((TextView) mail.findViewById(R.id.sender)).getText().toString());

		// Sending with an empty message keeps the window open and tells the game nothing.
		mail.findViewById(R.id.mail_send).performClick();
		assertSame(mail, screen.getChildAt(2));
		assertTrue(phone.told("SendMail").isEmpty());

		((EditText) mail.findViewById(R.id.msg)).setText("See you at noon");
		mail.findViewById(R.id.mail_send).performClick();
		// A send with text removes the window and passes friendName, mailId and the typed text, as
		// emailContent, in one SendMail line.
		assertEquals(2, screen.getChildCount());
		JSONObject sent = new JSONObject(phone.told("SendMail").get(0));
		assertEquals("Ann", sent.getString("friendName"));
		assertEquals(7, sent.getInt("mailId"));
		assertEquals("See you at noon", sent.getString("emailContent"));

		// A window without a mailId still opens, and cancel closes it without a SendMail line.
		PlatformHandler.openMailWindow("{\"friendName\":\"Bob\"}");
		idle();
		screen.getChildAt(2).findViewById(R.id.mail_cancel).performClick();
		assertEquals(2, screen.getChildCount());
		assertEquals(1, phone.told("SendMail").size());
	}

	@Test
	public void mailWindowNeedsJsonWithAFriendName() throws Exception {
		FrameLayout screen = gameScreen(phone.start().get());
		PlatformHandler.openMailWindow("not json");
		// Text that is not JSON and JSON without a friendName both open no window.
		PlatformHandler.openMailWindow("{\"mailId\":7}");
		idle();
		assertEquals(2, screen.getChildCount());
	}

	private static byte[] updateAnswer(String msgCode, String downUrl) {
		return ("{\"MsgCode\":\"" + msgCode + "\",\"DownUrl\":\"" + downUrl + "\"}").getBytes();
	}

	/** The game asks for an update; the player says OK. */
	private void update(LocalServer server) {
		// The game's URL already has a query, which the handler extends. LocalServer matches
		// /CheckUpdate.aspx by path and ignores the query.
		PlatformHandler.updateAPK(server.url("/CheckUpdate.aspx?from=game"));
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mt_ask_update), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * String.valueOf turns a missing message into the text null, so the equals checks in idleUntil
	 * never meet a null.
	 */
	private static String latestAlert() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void updateDownloadsTheApkWithItsProgressAndOpensTheInstaller() throws Exception {
		Activity game = phone.start().get();
		byte[] apk = new byte[3000];
		Arrays.fill(apk, (byte) 7);
		try (LocalServer server = new LocalServer()) {
			// The check answer's DownUrl points at the apk served by the same server.
			server.answer("/game.apk", apk).answer("/CheckUpdate.aspx", updateAnswer("1", server.url("/game.apk")));
			update(server);
			// The handler appends package, version, an empty sign, apk type and the channel ids to
			// the game's URL, and keeps the result in Utils.updateUrl.
			assertEquals(server.url("/CheckUpdate.aspx?from=game") + "&packagename=com.zenranex.nd91.immt_a_chs&version=12"
					+ "&sign=&apktype=2&mainChannelId=200100200&subChannelId=", Utils.updateUrl);
			// Download and install run off the main thread and end with the process killed, so the
			// test waits for that kill.
			PhoneRule.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));

			// Requests hold path and query without the host, so the expected check request is
			// updateUrl cut at /CheckUpdate, followed by one apk download.
			assertEquals(Arrays.asList(Utils.updateUrl.substring(Utils.updateUrl.indexOf("/CheckUpdate")), "/game.apk"), server.requests);
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("Downloading the update: 100%", shadowOf(progress).getMessage());
			Intent install = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apkFile = new File(install.getData().getPath());
			assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));

			// A file that the app writes is private to it, as on a phone; the installer must be able to read it.
			Files.setPosixFilePermissions(apkFile.toPath(), PosixFilePermissions.fromString("rw-------"));
			ShadowProcess.clearKilledProcesses();
			// The second download arrives chunked, with no length. It must still rewrite the same
			// file in full and open its permissions to other readers.
			server.chunked = true;
			update(server);
			PhoneRule.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
			assertEquals(apkFile.getPath(), shadowOf(game).getNextStartedActivity().getData().getPath());
			assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
			assertTrue(Files.getPosixFilePermissions(apkFile.toPath()).contains(PosixFilePermission.OTHERS_READ));
		}
	}

	@Test
	public void updateOpensAPageLinkOrSaysThereIsNoneOrThatTheDownloadFailed() throws Exception {
		Activity game = phone.start().get();
		try (LocalServer server = new LocalServer()) {
			server.answer("/CheckUpdate.aspx", updateAnswer("1", server.url("/news/update.html")));
			update(server);
			PhoneRule.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
			Intent browser = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(server.url("/news/update.html"), browser.getDataString());
			ShadowProcess.clearKilledProcesses();

			// Setting a new answer for the same path replaces the earlier body.
			server.answer("/CheckUpdate.aspx", "{\"MsgCode\":\"0\"}".getBytes());
			update(server);
			// With MsgCode 0 the no-update alert appears, after a progress dialog that shows the
			// check message.
			PhoneRule.idleUntil(() -> latestAlert().equals(app.getString(R.string.mt_no_update)));
			ProgressDialog check = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
					.filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
			assertEquals(app.getString(R.string.mt_check_update), shadowOf(check).getMessage());

			// /missing.apk has no body set, so the server answers 404, the download fails and no
			// installer starts.
			server.answer("/CheckUpdate.aspx", updateAnswer("1", server.url("/missing.apk")));
			update(server);
			PhoneRule.idleUntil(() -> latestAlert().equals(app.getString(R.string.mt_dlfail_update)));
			assertEquals(null, shadowOf(game).getNextStartedActivity());
		}
	}
}
