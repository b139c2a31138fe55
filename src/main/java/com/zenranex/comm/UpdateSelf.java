/*
 * Runs the self-update check on its own thread and reports each stage to the handler as UiMsg
 * codes. run fetches a JSON reply, and when MsgCode is "1" it either downloads the DownUrl file
 * and opens the installer, or opens DownUrl in a browser when it does not end in .apk. An empty
 * reply, any other MsgCode, or an exception ends with MT_NO_UPDATE. Handler and activity are
 * cleared after each outcome, so an instance serves a single run.
 */
package com.zenranex.comm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateSelf extends Thread
{
	private Handler handler = null;
	private Activity activity = null;

	public UpdateSelf(Handler hdl, Activity act)
	{
		handler = hdl;
		activity = act;
	}
	
	@Override
	public void run()
	{
		try 
		{
			// If either is missing the thread quits; a handler given without an activity still
			// gets MT_DLFAIL_UPDATE.
			if (handler == null || activity == null)
			{
				if (handler != null)
					handler.sendEmptyMessage(UiMsg.MT_DLFAIL_UPDATE);
				handler = null;
				activity = null;
				return;
			}
			
			handler.sendEmptyMessage(UiMsg.MT_CHECK_UPDATE);
			String updateJsonString = Utils.requestGet(Utils.updateUrl);
			
			// requestGet returns "" on any failure or non-200 status, so that case falls through
			// to MT_NO_UPDATE.
			if (!updateJsonString.equals(""))
			{
				JSONObject updateJson = new JSONObject(updateJsonString);
				
				if (updateJson.getString("MsgCode").equals("1"))
				{
					// The test trims and lowercases, so " Game.APK " counts as an apk, but
					// download receives the untrimmed value.
					if (updateJson.getString("DownUrl").trim().toLowerCase().endsWith(".apk"))
					{
						download(updateJson.getString("DownUrl"));
					}
					else
					{
						Utils.openURL(activity, updateJson.getString("DownUrl"));
						handler.sendEmptyMessage(UiMsg.MT_DLFINISH_UPDATE);
					}
					
					// Returning here skips MT_NO_UPDATE, even when download itself has already
					// posted a failure.
					handler = null;
					activity = null;
					return;
				}
			}
		}
		catch(Exception e)
		{
		}
		
		handler.sendEmptyMessage(UiMsg.MT_NO_UPDATE);
		handler = null;
		activity = null;
	}
	
	private void download(String url)
	{
		try
		{
			String filename = url.substring(url.lastIndexOf("/") + 1);
			// getDownloadPath returns "" when no storage has enough free space, which leads to
			// MT_NOSPACE_UPDATE.
			String path = Utils.getDownloadPath(filename, activity);
			
			if (!path.equals(""))
			{
				File apkFile = new File(path);
				FileOutputStream fos = new FileOutputStream(apkFile);
				
				URL u = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection)u.openConnection();
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream(); 
				int length = urlConnection.getContentLength();
				int ndown = 0;
				byte[] buf = new byte[1024];
				
				// A chunked answer gives no length (-1): it is read to its end, and shows 0%.
				while (length < 0 || ndown < length)
				{
					int n = is.read(buf);
					if (n < 0 && length < 0)
						break;
					fos.write(buf, 0, n);
					ndown += n;
					
					// Example: 512 of 2048 bytes gives (512 / 2048) * 100 = 25.
					int progress = length < 0 ? 0 : (int) (((float) ndown / (float) length) * 100.0F);
					Bundle bd = new Bundle();
					bd.putInt("progress", progress);
					Message msg = new Message();
					msg.what = UiMsg.MT_DLPROGRESS_UPDATE;
					msg.setData(bd);
					handler.sendMessage(msg);
				}

				// The streams are flushed and closed before installApk so the installer sees the
				// complete file.
				fos.flush();
				is.close();
		    	fos.close();
			    Utils.installApk(path, activity);
				handler.sendEmptyMessage(UiMsg.MT_DLFINISH_UPDATE);
			}
			else
			{
				handler.sendEmptyMessage(UiMsg.MT_NOSPACE_UPDATE);
			}
		}
		catch (Exception e)
		{
			// Any HTTP or I/O failure ends here; the partly written file stays on disk.
			handler.sendEmptyMessage(UiMsg.MT_DLFAIL_UPDATE);
			e.printStackTrace();
		}
	}
}
