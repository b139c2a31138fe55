package com.nd.commplatform.entry;

import android.graphics.Bitmap;

/**
 * Stand-in for the promotion service's icon; the service can't be had here.
 */
public class NdIcon {
	private final Bitmap img;

	public NdIcon(Bitmap img) {
		this.img = img;
	}

	public Bitmap getImg() {
		return img;
	}
}
