package com.nd.commplatform;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the platform SDK's callback listener; the SDK can't be had here. The stand-ins
 * answer through answer(), which delivers the callback later on the main thread, as a remote
 * service does, and never to a listener that was destroyed.
 */
public abstract class NdCallbackListener<T> {
	private volatile boolean destroyed;

	public abstract void callback(int code, T result);

	public void destroy() {
		destroyed = true;
	}

	/** Delivers callback(code, result) later on the main thread, unless destroyed by then. */
	public void answer(final int code, final T result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					callback(code, result);
				}
			}
		});
	}
}
