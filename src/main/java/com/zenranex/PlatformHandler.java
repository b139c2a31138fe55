/*
 * Connects native game code to a mobile commplatform SDK and to the Android handler that owns UI
 * work. init must run first: it stores the activity and handler that every later call reads, sends
 * channel info to native code, then starts the SDK with the app id and key from getGameData.
 * Login, payment and missed-order checks post their SDK calls onto the handler and return results
 * to native code through callbacks: LoginPlatformResultCB, UniPayAsynResultCB and
 * checkPaySuccessDidFinish. Update prompts and the mail window go out as handler messages, and the
 * remaining helpers pass the stored activity to Utils.
 */
package com.zenranex;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenranex.comm.UiMsg;
import com.zenranex.comm.Utils;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class PlatformHandler {
	//////////////////////////////////////////////////////////////////////////

	// Handle init, used to update the platform info

	static Activity context = null;
	/**
	 * Set once by init; the login, order-check and payment methods post their work here, and the
	 * update and mail methods send messages to it.
	 */
	private static Handler handler = null;
	/**
	 * Order matters: context must be set before initPlatform, because the SDK app info and the
	 * version check both read it.
	 */
	public static void init(Activity c, Handler h) {
		context = c;
		handler = h;
		setPlatformInf();
		initPlatform();
	}

	// used to destory platform
	public static void destory() {
		// Returns early if init was never called.
		if (null == context)
			return;
		destroyPlatform();
	}

	//////////////////////////////////////////////////////////////////////////

	// Handler platform

	// set main channelID
	private static String mainChannelId = "200100200";

	// set sub channelID
	private static String subChannelId = "";

	/**
	 * set platform info
	 */
	private static void setPlatformInf() {

		try {
			// With the default fields this sends MainChannelId "200100200", an empty SubChannelId
			// and Utils.APK_TYPE to native code as one JSON string.
			JSONObject pinf = new JSONObject();
			pinf.put("MainChannelId", mainChannelId);
			pinf.put("SubChannelId", subChannelId);
			pinf.put("ApkType", Utils.APK_TYPE);
			
			SetPlatformInfo(pinf.toString());
		} catch (Exception e) {
			// A failure is only printed; native code is not told the platform info is missing.
			e.printStackTrace();
		} 
	}

	
	/**
	 * Used to init platform,do some other things
	 */
	private static void initPlatform() {

		try {
			// The game data must be JSON with APP_ID, a string holding an integer, and APP_KEY; a
			// missing key or a non-numeric id throws, so the SDK is not started and no version
			// check runs.
			String json = getGameData();
			JSONObject obj = new JSONObject(json);

			NdAppInfo appInfo = new NdAppInfo();
			appInfo.setCtx(context);
			appInfo.setAppId(Integer.parseInt(obj.getString("APP_ID")));
			appInfo.setAppKey(obj.getString("APP_KEY"));

			// Screen direction
			NdCommplatform.getInstance().initial(0, appInfo);
			NdCommplatform.getInstance().ndSetScreenOrientation(0);
			// Reached only after the SDK initial call has returned without throwing.
			checkVersionOnPlatform();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even when SDK setup threw above; a match with this fixed value sends WIFIERROR to
		// the handler.
		if ("0200CB007101".equals(Utils.getMacAddress(context))) {
			handler.sendEmptyMessage(UiMsg.WIFIERROR);
		}
	}


	/**
	 * Used to destroy platform
	 */
	private static void destroyPlatform() {
	}

	/** Ask the platform to check for an app version update */
	public static void checkVersionOnPlatform() {

		NdCallbackListener<Integer> callback = new NdCallbackListener<Integer>() {
			@Override
			public void callback(int code, Integer version) {

				if (code == 0) {
					switch (version) {
					default:
						break;
					}
				}
			}
		};
		// The result arrives later on the anonymous callback above; context must already be set by
		// init.
		NdCommplatform.getInstance().ndAppVersionUpdate(context, callback);
	}

	/**
	 * Implemented in native code; getGameData supplies the JSON that initPlatform and
	 * chargeDiamondsOn parse.
	 */
	public static native String getGameData();
	public static native String getZenranexPayUrl(String gold, String diamond);
	public static native String getZenranexPayCheckUrl1();
	public static native String getZenranexPayCheckUrl2();
	/**
	 * These three are the return paths for login, payment and missed-order results.
	 */
	public static native int LoginPlatformResultCB(String json);
	public static native int SetPlatformInfo(String json);
	public static native void UniPayAsynResultCB(String orderInfo, String productId, int res);
	public static native void checkPaySuccessDidFinish(String info);
	public static native void SendMail(String type);
	
	//////////////////////////////////////////////////////////////////////////

	// Login Platform

	/*
	 * Platform login
	 */
	public static void loginPlatform() {
		// Posting runs the SDK login on the handler's thread rather than the caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Log in through the SDK
				NdCommplatform.getInstance().ndLogin(context, new NdMiscCallbackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code) {

						// Codes -12, -2 and any other non-zero code call loginPlatform again,
						// which posts a new attempt; only code 0 reports to native code.
						switch (code) {
						case -12:
							loginPlatform();
							break;

						case -2:
							loginPlatform();
							break;

						case 0:

							try {
								JSONObject login = new JSONObject();
								// userName and authCode are always sent as empty strings; the
								// session id goes out as the token.
								login.put("memberId", NdCommplatform.getInstance().getLoginUin()); // 用户编号
								login.put("userName", ""); // 空的
								login.put("nickName", NdCommplatform.getInstance().getLoginNickName()); // 用户昵称
								login.put("token", NdCommplatform.getInstance().getSessionId());
								login.put("authCode", "");
								PlatformHandler.LoginPlatformResultCB(login.toString());

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						default:
							// Login failed, try again
							loginPlatform();
							break;
						}
					}
				});
			}
		});
	}

	// Enter platform user information interface
	public static void enterPlatformUserInfPage() {
		NdCommplatform.getInstance().ndEnterPlatform(0, context);
	}

	// Into the bulletin board
	public static void enterPlatformForum() {
		NdCommplatform.getInstance().ndEnterAppBBS(context, 0);
	}

	// Check whether a possibly missed order was paid
	public static void checkLeakOrder(final String order) {
		// The order string is captured so the result JSON can name which order it belongs to.
		handler.post(new Runnable() {
			@Override
			public void run() {
				NdCommplatform.getInstance().ndCheckPaySuccess(order, context, new NdCallbackListener<Boolean>() {
					
					@Override
					public void callback(int respondCode, Boolean result) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("order", order);
							
							// success is 1 only when respondCode is 0 and result is true; for
							// example respondCode 0 with result false, or -19032, sends {"order":
							// order, "success": 0}.
							switch (respondCode) {
							case 0:
								// A null result fails on unboxing; the catch below then drops it
								// and checkPaySuccessDidFinish is not called.
								if (result) {
									obj.put("success", 1);
								} else {
									obj.put("success", 0);
								}
								break;

							case -19032:
								obj.put("success", 0);
								break;
								
							default:
								obj.put("success", 0);
								break;
							}
							
							checkPaySuccessDidFinish(obj.toString());
						} catch (Exception e) {
							
						}
					}
				});
			}
		});
	}

	/**
	 * Starts a payment and returns its order id at once, before the SDK reports. If the request
	 * JSON or the game data cannot be parsed, it returns "" and starts nothing.
	 */
	public static String chargeDiamondsOn(String jsonStr) {
		String productName = "";
		String productId = "";
		int productNum = 0;
		double price = 0;
		String uinf = "";
		
		try {
			JSONObject obj = new JSONObject(jsonStr);
			productName = obj.getString("ProductName");
			productId = obj.getString("ProductId");
			productNum = obj.getInt("ProductNum");
			price = obj.getDouble("ProductPrice");

			String gameData = getGameData();
			JSONObject gameDataJson = new JSONObject(gameData);
			// For GAME_ID "7" and GAME_SERVER_ID "3" this gives "7|3|200100200", sent as the
			// payment description.
			uinf = gameDataJson.getString("GAME_ID") + "|" + gameDataJson.getString("GAME_SERVER_ID") + "|"
					+ mainChannelId;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		
		// Random order number
		String order = UUID.randomUUID().toString();
		// A UUID string has 36 characters with four hyphens, so the order id is 32 hex characters.
		String orderStr = order.replace("-", "");
		// Final copies let the Runnable below capture the parsed values.
		final String productIdStr = productId;
		final double priceD = price;
		final int productNumI = productNum;
		final String productNameStr = productName;
		final String uinfStr = uinf;
	
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The name gets the quantity in front, so 100 and "Diamonds" become "100Diamonds";
				// count is always 1, and the original and discounted prices are both the parsed
				// price.
				NdBuyInfo buyInfo = new NdBuyInfo();
				
				//订单号
				buyInfo.setSerial(orderStr);
				//实际价格，单位：元
				buyInfo.setProductOrginalPrice(priceD);
				//产品ID
				buyInfo.setProductId(productIdStr);
				//计费点名称
				buyInfo.setProductName(productNumI + productNameStr);
				//折扣后的价格，单位：元
				buyInfo.setProductPrice(priceD);
				//备注计费点说明（如传递游戏内部计费点ID）
				buyInfo.setPayDescription(uinfStr);
				//购买数量
				buyInfo.setCount(1);
				
				System.out.println(buyInfo.getProductId() + " " + buyInfo.getProductName() + " "
						+ buyInfo.getProductPrice());
				NdCommplatform.getInstance().ndUniPayAsyn(buyInfo, context, new NdMiscCallbackListener.OnPayProcessListener() {
					
					@Override
					public void finishPayProcess(int code) {
						// Result passed to native code: code 0 gives 1, -6004 and -4004 give 2,
						// and every other code gives 0.
						if (code == 0) {
							// 成功
							PlatformHandler.UniPayAsynResultCB(orderStr, buyInfo.getProductId(), 1);

						} else if (code == -18003) {
							PlatformHandler.UniPayAsynResultCB(orderStr, buyInfo.getProductId(), 0);
							
						} else if (code == -18004) {
							PlatformHandler.UniPayAsynResultCB(orderStr, buyInfo.getProductId(), 0);
							
						} else if (code == -6004) {
							PlatformHandler.UniPayAsynResultCB(orderStr, buyInfo.getProductId(), 2);
						} else if (code == -4004) {
							PlatformHandler.UniPayAsynResultCB(orderStr, buyInfo.getProductId(), 2);
						} else {
							// 购买失败
							PlatformHandler.UniPayAsynResultCB(orderStr, buyInfo.getProductId(), 0);
						}
					}
				});
			}
		});
		
		// The caller gets the order id now and must match it to the later UniPayAsynResultCB call.
		return orderStr;
	}


	/**
	 * Builds the update URL and asks the UI to offer the update; any exception stops it before the
	 * message is sent.
	 */
	public static void updateAPK(String url) {
		try {
			String sign = "";
			// Searches installed packages for this app and takes the MD5 of its first signature;
			// if it has none, sign stays "".
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (packageInfo.packageName.equals(context.getPackageName())) {
					if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
						sign = Utils.getMd5(packageInfo.signatures[0].toCharsString());
					}
					break;
				}
			}
			
			// Parameters are appended with '&', so url must already hold a query string.
			// Utils.updateUrl is set before the message is sent, so it is in place when the
			// handler processes MT_ASK_UPDATE.
			Utils.updateUrl = url + "&packagename=" + context.getPackageName() + "&version="
						+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "&sign=" + sign
						+ "&apktype=" + Utils.APK_TYPE + "&mainChannelId=" + mainChannelId + "&subChannelId=" + subChannelId;
			handler.sendEmptyMessage(UiMsg.MT_ASK_UPDATE);
		} catch (Exception e) {
			
		}
	}

	public static void openMailWindow(String inf) {
		Bundle bd = new Bundle();
		// The receiver reads the text under the key "inf" for message MAIL_WINDOW.
		bd.putString("inf", inf);
		Message msg = new Message();
		msg.setData(bd);
		msg.what = UiMsg.MAIL_WINDOW;
		// Delivered to the handler's thread, so it may be called from any thread.
		handler.sendMessage(msg);
	}
	
	//////////////////////////////////////////////////////////

	public static void sendDefaultDataToSdk(String json) {}

	/**
	 * Both return fixed values regardless of state.
	 */
	public static int isVersionMatched() { return 1; }
	public static int getBusinessPlatform() { return 0; }

	//////////////////////////////////////////////////////////

	public static void checkVersion() {}

	/**
	 * These helpers pass the activity stored by init to Utils, so they need init to have run
	 * first.
	 */
	public static String getMacAddress() { return Utils.getMacAddress(context); }

	public static String getAndroidDeviceTypeString() { return Utils.getAndroidDeviceTypeString(); }

	public static String getAndroidSystemVersionString() { return Utils.getAndroidSystemVersionString(); }

	public static String[] list(String relative) { return Utils.getFileInDir(context, relative); }

	public static String getPacageInfo() { return Utils.getPackgeInfo(context); }

	public static String getVersion() { return Utils.getVersion(context); }

	public static void openURL(String url) { Utils.openURL(context, url); }

	public static boolean isNetworkAvailable() { return Utils.haveAvailableNetwork(context); }

	public static void forbidLockScreen() { Utils.forbidLockScreen(context); }

	
}
