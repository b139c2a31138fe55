package com.nd.commplatform.internal.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

/**
 * Stand-in for the promotion service's icon loader, an ad service that can't be had here. Every
 * icon is a plain solid-colour bitmap, answered later on the main thread.
 */
public class IconLoader {
	private static final int ICON_SIZE = 48;
	private static final IconLoader instance = new IconLoader();

	public static IconLoader getInstance() {
		return instance;
	}

	public void requestAppIcon(String appId, String iconChecksum, int type, Context context,
			NdCallbackListener<NdIcon> callback) {
		Bitmap img = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.rgb(0x33, 0x99, 0x33));
		callback.answer(0, new NdIcon(img));
	}
}
