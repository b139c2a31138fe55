package com.zenranex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start, on Android's stand-in host: Robolectric's simulated device. main starts the app's
 * launcher activity the way Android does, on a device set up as a phone that passes IamMT's start
 * checks, and prints what the screen then shows.
 */
public class Phone {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** What a phone has that Robolectric's device lacks: GLES 2.0, free storage, a connected network. */
	public static void setUp(Context context) {
		ConfigurationInfo gles = new ConfigurationInfo();
		gles.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Starts the activity that the manifest names for MAIN/LAUNCHER, as the launcher does. */
	public static ActivityController<? extends Activity> launch(Context context) throws ClassNotFoundException {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** The open dialog's message and buttons, or else the views of the content view. */
	public static String screen(Activity activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder text = new StringBuilder("Dialog: ").append(shadowOf(dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
					text.append(" [").append(dialog.getButton(which).getText()).append("]");
				}
			}
			return text.toString();
		}
		StringBuilder text = new StringBuilder();
		describe(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "", text);
		return text.toString();
	}

	private static void describe(View view, String indent, StringBuilder text) {
		if (view == null) {
			text.append(indent).append("(no content view)\n");
			return;
		}
		text.append(indent).append(view.getClass().getSimpleName());
		if (!view.getClass().getName().startsWith("android.")) {
			text.append(" (").append(view.getClass().getSuperclass().getSimpleName()).append(")");
		}
		text.append("\n");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", text);
			}
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void start() throws Exception {
			Context app = RuntimeEnvironment.getApplication();
			setUp(app);
			System.out.print(screen(launch(app).get()));
		}
	}
}
