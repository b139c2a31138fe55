package com.nd.commplatform;

/**
 * Stand-in for the platform SDK's login and payment listeners; the SDK can't be had here.
 */
public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}

	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}
}
