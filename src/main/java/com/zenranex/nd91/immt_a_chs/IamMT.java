/*
 * A game activity that loads the native game library, refuses to start on unsuitable devices and
 * turns messages from the platform layer into dialogs. enableRun checks, in order, for an
 * emulator, OpenGL ES 2.0, total memory, free storage on first run and the network, showing a quit
 * dialog and returning false at the first failure. initOther builds the message handler and a
 * progress dialog, then hands the handler to PlatformHandler.init; onDestroy releases both. Mail
 * messages open an inline compose panel in framelayout that sends its JSON back through
 * PlatformHandler.
 */
package com.zenranex.nd91.immt_a_chs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenranex.PlatformHandler;
import com.zenranex.comm.MyActivity;
import com.zenranex.comm.UiMsg;
import com.zenranex.comm.Utils;

import java.io.File;

import org.json.JSONObject;

public class IamMT extends MyActivity {
	private ProgressDialog progressDlg = null;

	static {
		// Loaded in a static initializer, so the native library is present before any instance
		// exists.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean enableRun() {
		// The first failed check wins and later checks are skipped; each dialog's only button goes
		// to Utils.exitOcl.
		if (Utils.isUsingVirtualDevice(this)) {//1. Run on emulator?
			Utils.showDialog(this, null, getString(R.string.no_simulator), getString(R.string.quit_game), Utils.exitOcl, null, null);
			return false;
		} else if (!Utils.haveOpenGLES20(this)) {//2. Support for OpenGLES 2.0?
			Utils.showDialog(this, null, getString(R.string.no_gles), getString(R.string.quit_game), Utils.exitOcl, null, null);
			return false;
		} else if (Utils.getTotalMemory() < Utils.AvailableMemory) {//3. Check enough memory?
			Utils.showDialog(this, null, getString(R.string.no_mem), getString(R.string.quit_game), Utils.exitOcl, null, null);
			return false;
		}

		// data.dat in the app's private directory marks an earlier run; when it exists the
		// free-storage check is skipped, and an exception while checking leaves isFirst true so
		// the check still runs.
		boolean isFirst = true;
		try {//4. Check enough ROM?
			File f = new File("/data/data/" + getPackageName() + "/data.dat");
			if (f.exists()) {
				isFirst = false;
			}
		} catch (Exception e) {
		}
		if (isFirst && Utils.getAvailableRom() < Utils.AvailableRom) {
			Utils.showDialog(this, null, getString(R.string.no_rom), getString(R.string.quit_game), Utils.exitOcl, null, null);
			return false;
		}

		// An empty IP address and the lack of a usable network both count as offline.
		if (Utils.getIpAddress().equals("") || !Utils.haveAvailableNetwork(this)) {
			Utils.showDialog(this, null, getString(R.string.no_net), getString(R.string.quit_game), Utils.exitOcl, null, null);
			return false;
		}

		return true;
	}

	@Override
	protected void initOther() {
		// This handler maps the UiMsg codes to UI actions. MAIL_WINDOW and MT_DLPROGRESS_UPDATE read
		// extras from the message data ("inf" and "progress").
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UiMsg.TIP1:
					Utils.showDialog(mainActivity, null, getString(R.string.relogin), getString(R.string.ok), Utils.exitOcl, null, null);
					break;
				case UiMsg.TIP2:
					Utils.showDialog(mainActivity, getString(R.string.back_title), getString(R.string.click_back), getString(R.string.ok), Utils.exitOcl, 
							getString(R.string.cancel), Utils.nullOcl);
					break;
				// -----------Mail-----------
				case UiMsg.MAIL_WINDOW:
					showMailWindow(msg.getData().getString("inf"));
					break;
				// -----------Wi-Fi-----------
				case UiMsg.WIFIERROR:
					Utils.showDialog(mainActivity, getString(R.string.back_title), getString(R.string.wifiError), getString(R.string.ok), macOcl, null, null);
					break;
				// -----------Update-----------
				case UiMsg.MT_ASK_UPDATE:
					Utils.showDialog(mainActivity, null, getString(R.string.mt_ask_update), getString(R.string.ok), updateOcl, getString(R.string.cancel), Utils.exitOcl);
					break;
				case UiMsg.MT_CHECK_UPDATE:
					// MT_CHECK_UPDATE, MT_NO_UPDATE and MT_DLPROGRESS_UPDATE drive the shared
					// spinner dialog that is built below.
					progressDlg.setMessage(getString(R.string.mt_check_update));
					progressDlg.show();
					break;
				case UiMsg.MT_NO_UPDATE:
					progressDlg.hide();
					Utils.showDialog(mainActivity, null, getString(R.string.mt_no_update), getString(R.string.ok), Utils.exitOcl, null, null);
					break;
				case UiMsg.MT_NOSPACE_UPDATE:
					Utils.showDialog(mainActivity, null, getString(R.string.mt_nospace_update), getString(R.string.ok), Utils.exitOcl, null, null);
					break;
				case UiMsg.MT_DLPROGRESS_UPDATE:
					// Only the text changes, because the spinner style draws no bar; for example,
					// progress 42 appends "42%" to the download text.
					progressDlg.setMessage(getString(R.string.mt_dlprogress_update) + msg.getData().getInt("progress") + "%");
					break;
				case UiMsg.MT_DLFINISH_UPDATE:
					// A finished download ends the process outright instead of returning to the
					// game.
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				case UiMsg.MT_DLFAIL_UPDATE:
					Utils.showDialog(mainActivity, null, getString(R.string.mt_dlfail_update), getString(R.string.ok), Utils.exitOcl, null, null);
					break;
				}
			}
		};

		// Built before PlatformHandler.init receives the handler, so the update cases find the
		// dialog already set.
		progressDlg = new ProgressDialog(this);
		progressDlg.setMax(100);
		progressDlg.setCancelable(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setIndeterminate(false);

		PlatformHandler.init(this, handler);
	}

	@Override
	protected void onDestroy() {
		// Platform teardown runs before the dialog is dismissed and before the base class's
		// onDestroy.
		PlatformHandler.destory();
		progressDlg.dismiss();
		super.onDestroy();
	}

	/**
	 * Parses inf as JSON, shows friendName after a fixed label and lays the mail panel over
	 * framelayout. A parse error or a missing friendName throws before the panel is added, so
	 * nothing is shown. Send ignores empty text; otherwise it stores the text as emailContent in
	 * the same JSON object, removes the panel and passes the whole object to
	 * PlatformHandler.SendMail. Cancel only hides the keyboard and removes the panel.
	 */
	private void showMailWindow(String inf) {
		try {
			final JSONObject json = new JSONObject(inf);

			final View mView = View.inflate(this, R.layout.mail, null);

			TextView sender = (TextView) mView.findViewById(R.id.sender);
			sender.setText(getString(R.string.mail_1) + json.getString("friendName"));
			framelayout.addView(mView);

			Button sendBtn = (Button) mView.findViewById(R.id.mail_send);
			Button cancelBtn = (Button) mView.findViewById(R.id.mail_cancel);

			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);

						EditText edt = (EditText) mView.findViewById(R.id.msg);
						if (!edt.getText().toString().equals("")) {
							json.put("emailContent", edt.getText().toString());
							framelayout.removeView(mView);
							PlatformHandler.SendMail(json.toString());
						}
					} catch (Exception e) {
					}
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
					framelayout.removeView(mView);
				}
			});
		} catch (Exception e) {
		}
	}
	
	
}
