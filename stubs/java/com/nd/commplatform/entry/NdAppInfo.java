package com.nd.commplatform.entry;

import android.content.Context;

/**
 * Stand-in for the platform SDK's app identity; the SDK can't be had here.
 */
public class NdAppInfo {
	private Context ctx;
	private int appId;
	private String appKey;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
