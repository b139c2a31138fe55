package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's base activity, which can't be had here. It keeps only what
 * this project calls: the package name that the engine reads its resources under.
 */
public class Cocos2dxActivity extends Activity {
	private String packageName;

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
