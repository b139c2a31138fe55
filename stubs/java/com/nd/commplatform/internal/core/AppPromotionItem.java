package com.nd.commplatform.internal.core;

import android.content.Context;
import android.content.Intent;

import com.nd.commplatform.entry.NdAppPromotion;

/**
 * Stand-in for the promotion service's list item; the service can't be had here. It wraps one
 * promoted app, and launch starts that app's package.
 */
public class AppPromotionItem {
	private final NdAppPromotion promotion;

	public AppPromotionItem(NdAppPromotion promotion) {
		this.promotion = promotion;
	}

	public int getAppId() {
		return promotion.getAppId();
	}

	public String getAppName() {
		return promotion.getAppName();
	}

	public String getDesc() {
		return promotion.getDesc();
	}

	public String getIconChecksum() {
		return promotion.getIconChecksum();
	}

	public void launch(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(promotion.getPackageName());
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
