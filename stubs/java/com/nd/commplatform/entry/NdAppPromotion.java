package com.nd.commplatform.entry;

/**
 * Stand-in for the promotion service's record of one promoted app; the service can't be had here.
 */
public class NdAppPromotion {
	private final int appId;
	private final String appName;
	private final String desc;
	private final String iconChecksum;
	private final String packageName;

	public NdAppPromotion(int appId, String appName, String desc, String iconChecksum, String packageName) {
		this.appId = appId;
		this.appName = appName;
		this.desc = desc;
		this.iconChecksum = iconChecksum;
		this.packageName = packageName;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getDesc() {
		return desc;
	}

	public String getIconChecksum() {
		return iconChecksum;
	}

	public String getPackageName() {
		return packageName;
	}
}
