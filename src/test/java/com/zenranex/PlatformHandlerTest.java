/*
 * Tests the static PlatformHandler calls that the game uses to reach the SDK and the device, after
 * PhoneRule starts the app. Calls into the SDK are read back as messages under the NdCommplatform
 * log tag. Answers to the game are read as the lines phone.told returns for a callback name, and
 * idle lets callbacks posted to the main looper arrive first.
 */
package com.zenranex;

import static com.zenranex.PhoneRule.idle;
import static com.zenranex.PhoneRule.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.WindowManager;

import com.nd.commplatform.NdCommplatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformHandlerTest {
	@Rule
	public final PhoneRule phone = new PhoneRule();

	/**
	 * Only ProductId varies, so each charge can be matched to its callback line.
	 */
	private static String product(String id) {
		return "{\"ProductName\":\"Diamonds\",\"ProductId\":\"" + id + "\",\"ProductNum\":60,\"ProductPrice\":6.0}";
	}

	@Test
	public void initGivesTheSdkTheGamesAppIdAndKeyAndChecksTheVersion() throws Exception {
		phone.start();
		JSONObject game = new JSONObject(PlatformHandler.getGameData());
		// Start must log these two entries first, with the app id and key taken from getGameData.
		assertEquals(Arrays.asList("initial appId=" + game.getString("APP_ID") + " appKey=" + game.getString("APP_KEY"),
				"ndAppVersionUpdate"), logs("NdCommplatform"));
	}

	@Test
	public void loginTellsTheGameTheAccountAndLogsInAgainUntilItSucceeds() throws Exception {
		phone.start();
		NdCommplatform sdk = NdCommplatform.getInstance();
		// The next three logins fail with these codes and the fourth returns 0, so the handler
		// must keep logging in. subList(2, 6) skips the two start entries.
		sdk.answerNextLogins(-12, -2, -100);
		PlatformHandler.loginPlatform();
		idle();
		assertEquals(Arrays.asList("ndLogin -12", "ndLogin -2", "ndLogin -100", "ndLogin 0"), logs("NdCommplatform").subList(2, 6));

		List<String> told = phone.told("LoginPlatformResultCB");
		// Only the successful login reaches the game, and it carries an empty userName and
		// authCode.
		assertEquals(1, told.size());
		JSONObject login = new JSONObject(told.get(0));
		assertEquals(sdk.getLoginUin(), login.getString("memberId"));
		assertEquals(sdk.getLoginNickName(), login.getString("nickName"));
		assertEquals(sdk.getSessionId(), login.getString("token"));
		assertEquals("", login.getString("userName"));
		assertEquals("", login.getString("authCode"));
	}

	@Test
	public void buyReturnsTheOrderAtOnceAndTellsTheGameLaterThatItIsUnpaid() throws Exception {
		phone.start();
		String order = PlatformHandler.chargeDiamondsOn(product("gem60"));
		// The order id comes back at once as 32 lowercase hex digits. The callback line of order,
		// product id and result comes only after idle, with result 0 when no pay code was set.
		assertTrue(order, order.matches("[0-9a-f]{32}"));
		assertTrue(phone.told("UniPayAsynResultCB").isEmpty());
		idle();
		assertEquals(Arrays.asList(order + " gem60 0"), phone.told("UniPayAsynResultCB"));
	}

	@Test
	public void payCodesMapToTheGamesResultsAndBadJsonStartsNoPayment() throws Exception {
		phone.start();
		// Codes and results pair by index: 0 gives 1, -6004 and -4004 give 2, and -18004 and -1
		// give 0.
		int[] codes = { 0, -6004, -4004, -18004, -1 };
		String[] results = { "1", "2", "2", "0", "0" };
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < codes.length; i++) {
			NdCommplatform.getInstance().setNextPayCode(codes[i]);
			expected.add(PlatformHandler.chargeDiamondsOn(product("gem" + i)) + " gem" + i + " " + results[i]);
			idle();
		}
		// JSON lacking ProductId, or text that is not JSON, returns an empty order and adds no
		// callback line, since expected holds only the five charges.
		assertEquals("", PlatformHandler.chargeDiamondsOn("{\"ProductName\":\"Diamonds\"}"));
		assertEquals("", PlatformHandler.chargeDiamondsOn("not json"));
		idle();
		assertEquals(expected, phone.told("UniPayAsynResultCB"));
	}

	@Test
	public void missedOrderCheckTellsWhetherTheOrderWasPaid() throws Exception {
		phone.start();
		// The set code covers only the next charge, so the second order stays unpaid.
		NdCommplatform.getInstance().setNextPayCode(0);
		String paid = PlatformHandler.chargeDiamondsOn(product("gem60"));
		String unpaid = PlatformHandler.chargeDiamondsOn(product("gem60"));
		idle();
		PlatformHandler.checkLeakOrder(paid);
		PlatformHandler.checkLeakOrder(unpaid);
		idle();
		List<String> told = phone.told("checkPaySuccessDidFinish");
		assertEquals(2, told.size());
		assertEquals(paid, new JSONObject(told.get(0)).getString("order"));
		assertEquals(1, new JSONObject(told.get(0)).getInt("success"));
		assertEquals(unpaid, new JSONObject(told.get(1)).getString("order"));
		assertEquals(0, new JSONObject(told.get(1)).getInt("success"));
	}

	@Test
	public void platformPagesReachTheSdk() throws Exception {
		phone.start();
		// Drops the start entries so only the two page calls remain.
		ShadowLog.clear();
		PlatformHandler.enterPlatformUserInfPage();
		PlatformHandler.enterPlatformForum();
		assertEquals(Arrays.asList("ndEnterPlatform", "ndEnterAppBBS"), logs("NdCommplatform"));
	}

	@Test
	public void queriesAnswerFromTheDevice() throws Exception {
		Activity game = phone.start().get();
		assertEquals("020000000000", PlatformHandler.getMacAddress());
		assertEquals(Build.MODEL, PlatformHandler.getAndroidDeviceTypeString());
		assertEquals(Build.ID, PlatformHandler.getAndroidSystemVersionString());
		// Each spelling of the path must list the same single file.
		for (String path : new String[] { "/ui/", "./ui", "../ui/" }) {
			assertArrayEquals(path, new String[] { "start.txt" }, PlatformHandler.list(path));
		}
		assertEquals("com.zenranex.nd91.immt_a_chs", PlatformHandler.getPacageInfo());
		assertEquals("1.2.0", PlatformHandler.getVersion());

		// A phone whose browser is not the stock one.
		shadowOf(game.getApplication()).checkActivities(true);
		ComponentName otherBrowser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(otherBrowser);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(otherBrowser, web);
		// Activity checks are on, so startActivity needs an activity that resolves the intent.
		// Only the browser added above handles http, so openURL must send a plain view intent that
		// it can match.
		PlatformHandler.openURL("http://127.0.0.1/notice.html");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/notice.html", browser.getDataString());

		assertTrue(PlatformHandler.isNetworkAvailable());
		PlatformHandler.forbidLockScreen();
		// forbidLockScreen works by setting the keep-screen-on flag on the game's window.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, PlatformHandler.isVersionMatched());
		assertEquals(0, PlatformHandler.getBusinessPlatform());
	}
}
