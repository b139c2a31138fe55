package com.nd.commplatform.internal.core;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppPromotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the promotion service, an ad service that can't be had here. It answers the
 * promotions that a test's own call gave it (none by default), or the failure status that a test
 * set, later on the main thread; detail pages and click reports are logged.
 */
public class PromotionManager {
	private static final String TAG = "PromotionManager";
	private static final PromotionManager instance = new PromotionManager();

	private List<NdAppPromotion> promotions = new ArrayList<NdAppPromotion>();
	private int status;

	public static PromotionManager getInstance() {
		return instance;
	}

	/** A test's own call: the promotions that the next loads answer with status 0. */
	public void setPromotions(List<NdAppPromotion> promotions) {
		this.promotions = new ArrayList<NdAppPromotion>(promotions);
		status = 0;
	}

	/** A test's own call: the status that the next loads answer; not 0 is a failure. */
	public void setStatus(int status) {
		this.status = status;
	}

	public void loadAppPromotions(Context context, int type, NdCallbackListener<List<NdAppPromotion>> callback) {
		callback.answer(status, new ArrayList<NdAppPromotion>(promotions));
	}

	public void showAppDetail(int type, Context context, int appId) {
		Log.i(TAG, "showAppDetail " + appId);
	}

	public void reportClick(Context context, int appId, NdCallbackListener<Integer> callback) {
		Log.i(TAG, "reportClick " + appId);
	}
}
