package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Stand-in for the Cocos2d-x engine's GL view, which can't be had here. It keeps the renderer
 * without starting a GL thread (there is no GL under Robolectric) and keeps the text field. It
 * takes focus so that key events reach it, and consumes BACK and MENU, which the engine hands to
 * the game; other keys go to View. Pause and resume, which the engine passes to the game, are
 * logged.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxRenderer renderer;
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Only stored here; the engine's view also calls setRenderer with it, which starts the GL
	 * thread.
	 */
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.renderer = renderer;
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
		requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("Cocos2dxGLSurfaceView", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Cocos2dxGLSurfaceView", "onResume");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
