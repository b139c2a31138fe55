package com.nd.commplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the platform SDK's sign-in, payment and platform pages, which can't be had here.
 * It signs in one stand-in account, answers every payment unpaid unless a test's own call sets the
 * code of the next one, and logs the requests for the SDK's own screens, which are not rebuilt.
 * Every answer arrives later on the main thread, as from a remote service.
 */
public class NdCommplatform {
	private static final String TAG = "NdCommplatform";
	/** The code an unpaid payment is answered with. */
	private static final int UNPAID = -18003;
	private static final NdCommplatform instance = new NdCommplatform();

	private NdAppInfo appInfo;
	private int screenOrientation;
	private final Deque<Integer> nextLoginCodes = new ArrayDeque<Integer>();
	private Integer nextPayCode;
	private final Set<String> paidSerials = new HashSet<String>();
	private String loginUin;
	private String loginNickName;
	private String sessionId;

	public static NdCommplatform getInstance() {
		return instance;
	}

	public void initial(int mode, NdAppInfo appInfo) {
		this.appInfo = appInfo;
		Log.i(TAG, "initial appId=" + appInfo.getAppId() + " appKey=" + appInfo.getAppKey());
	}

	public void ndSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	/** There is never a new version: code 0 with 0. */
	public void ndAppVersionUpdate(Context context, NdCallbackListener<Integer> callback) {
		Log.i(TAG, "ndAppVersionUpdate");
		callback.answer(0, 0);
	}

	/** A test's own call: the next logins answer these codes, one each, in order. */
	public void answerNextLogins(int... codes) {
		for (int code : codes) {
			nextLoginCodes.add(code);
		}
	}

	public void ndLogin(Context context, final NdMiscCallbackListener.OnLoginProcessListener listener) {
		final int code = nextLoginCodes.isEmpty() ? 0 : nextLoginCodes.poll();
		Log.i(TAG, "ndLogin " + code);
		if (code == 0) {
			loginUin = "10050";
			loginNickName = "StandInPlayer";
			sessionId = UUID.randomUUID().toString();
		} else {
			loginUin = loginNickName = sessionId = null;
		}
		later(new Runnable() {
			@Override
			public void run() {
				listener.finishLoginProcess(code);
			}
		});
	}

	public String getLoginUin() {
		return loginUin;
	}

	public String getLoginNickName() {
		return loginNickName;
	}

	public String getSessionId() {
		return sessionId;
	}

	/** A test's own call: the next payment answers this code; 0 pays it. */
	public void setNextPayCode(int code) {
		nextPayCode = code;
	}

	public void ndUniPayAsyn(NdBuyInfo buyInfo, Context context, final NdMiscCallbackListener.OnPayProcessListener listener) {
		final int code = nextPayCode == null ? UNPAID : nextPayCode;
		nextPayCode = null;
		if (code == 0) {
			paidSerials.add(buyInfo.getSerial());
		}
		Log.i(TAG, "ndUniPayAsyn " + buyInfo.getSerial() + " " + code);
		later(new Runnable() {
			@Override
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}

	public void ndCheckPaySuccess(String serial, Context context, NdCallbackListener<Boolean> callback) {
		callback.answer(0, paidSerials.contains(serial));
	}

	public void ndEnterPlatform(int flag, Context context) {
		Log.i(TAG, "ndEnterPlatform");
	}

	public void ndEnterAppBBS(Context context, int flag) {
		Log.i(TAG, "ndEnterAppBBS");
	}

	private static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
