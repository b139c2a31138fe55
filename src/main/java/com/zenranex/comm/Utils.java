/*
 * Static helpers the other classes share: HTTP GET and POST with short timeouts that return "" on
 * failure, device, memory and storage probes, dialogs, browser launch and APK install. Most
 * helpers signal failure through default values rather than exceptions: "" or null for strings, 0
 * or a fixed fallback for sizes and booleans set to false. getDownloadPath and installApk are the
 * pair UpdateSelf uses: the first picks external storage or the app's files directory and creates
 * the target file, the second makes it readable and opens the package installer.
 */
package com.zenranex.comm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class Utils {

	/**
	 * 60 * 1024 * 1024 = 62,914,560 bytes; the ROM value below is 120 MiB = 125,829,120 bytes.
	 */
	public static long AvailableMemory = 60 * 1024 * 1024;
	public static long AvailableRom = 120 * 1024 * 1024;
	/**
	 * Read by UpdateSelf for the update check; reportUrl is the target of the device report in
	 * MyActivity.
	 */
	public static String updateUrl = "http://192.168.0.127:8090/CheckUpdate.aspx";
	public static String reportUrl = "http://203.0.113.10:8075/api/SaveUserDevice.aspx";
	public static String APK_TYPE = "2";
	
    public static String getMacAddress(Context context) 
	{
        // Fixed fallback returned when the context is null, Wi-Fi is unavailable, no MAC appears
        // in time, or an exception occurs.
        String mac = "38AA3CD3D8E7";
        if (context != null)
        {
	        try 
	        {
	            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	            if (wifi != null) 
	            {
	            	int mTimes = 0;
	            	// The original Wi-Fi state is recorded so both normal exits can restore it
	            	// after Wi-Fi was forced on.
	            	boolean wifiFlag = wifi.isWifiEnabled();
	            	if(!wifi.isWifiEnabled())  
	            		wifi.setWifiEnabled(true);

	            	String macAddress;
	            	WifiInfo info;
		            do
		            {
		            	mTimes++;
			            info = wifi.getConnectionInfo();
			            // Polls up to ten times, sleeping 300 ms after each null MAC; the eleventh
			            // pass restores Wi-Fi and returns the fallback, so the wait is at most
			            // about 3 seconds.
			            if (info == null || mTimes > 10)
			            {
			            	wifi.setWifiEnabled(wifiFlag);
			            	return mac;
			            }
			            
			            macAddress = info.getMacAddress();
			            if (macAddress == null)
			            	Thread.sleep(300);
		            }while(macAddress == null);
		            
		            // Colons are stripped, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		            mac = macAddress.replaceAll(":", "");
		            wifi.setWifiEnabled(wifiFlag);
	            }
	        } 
	        catch (Exception e) {
	        }
        }
        
        return mac;
	}
    
    public static String getAndroidDeviceTypeString()
	{
		return Build.MODEL;
	}
	
    public static String getAndroidSystemVersionString()
	{
		String str = null;
		
		try                         
		{                           
			// android.os.SystemProperties is reached by reflection because it is a hidden class;
			// on any failure the result stays null.
			Class<?> mClassType = Class.forName("android.os.SystemProperties");                         
			Method mGetMethod = mClassType.getDeclaredMethod("get", new Class<?>[]{ String.class });                         
			str = (String)mGetMethod.invoke(mClassType, new Object[]{ "ro.build.id" });         
		}                           
		catch (Exception e)                 
		{
			e.printStackTrace();			
		}
		
		return str;
	}
    
    public static String[] getFileInDir(Context context, String path)
    {
    	// AssetManager paths are relative, so leading "/", "./" and "../" and trailing "/" are
    	// stripped; e.g. "/./data/" becomes "./data/", then "data/", then "data".
    	while (path.length() > 1 && path.substring(0, 1).equals("/"))
			path = path.substring(1);
		
		while (path.length() > 2 && path.substring(0, 2).equals("./"))
			path = path.substring(2);

		while (path.length() > 3 && path.substring(0, 3).equals("../"))
			path = path.substring(3);
		
		while (path.length() > 1 && path.substring(path.length() - 1).equals("/"))
			path = path.substring(0, path.length() - 1);
		
    	String[] list;
    	
		try 
		{
			list = context.getResources().getAssets().list(path);
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
			// An IOException yields an empty array rather than null, so callers can loop without a
			// check.
			list = new String[0];
		}
		
		return list;
    }
     
    public static String getPackgeInfo(Context context)
    {
    	String packageName = null;
    	
    	if (context != null) 
    	{
			packageName = context.getPackageName();
		}

		return packageName;
    }
    
    public static String getVersion(Context context)
    {
    	String versionString = null;
    	
    	try {
    		PackageManager packageManger = null;
    		String packageName = null;
    		PackageInfo packageInfo = null;
    		
			// The assignments inside the condition short-circuit, so versionString stays null if
			// any step fails or the package name is empty.
			if(context != null &&
					(packageManger = context.getPackageManager()) != null &&
					(packageName = getPackgeInfo(context))!=null &&
					!packageName.equals(""))
			{
				packageInfo = packageManger.getPackageInfo(packageName, 0);
				versionString = packageInfo.versionName;
			}
		} catch (Exception e) {
		}
		
		return versionString;
    }
	
    public static void openURL(Context context, String url)
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // The stock browser is preferred; if it is not installed, clearing the component lets the
        // system pick any app that handles the URI.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null)
        	intent.setComponent(null);
        context.startActivity(intent);
    }

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public static void forbidLockScreen(Context context) {
		((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
    
    public static String requestGet(String url)
    {
    	String result = "";
    	try 
    	{
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			// Connect timeout is 3 s and read timeout 4 s; a non-200 status leaves result as "".
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);  
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
			{
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			httpClient.getConnectionManager().shutdown();
		} 
    	catch (Exception e) 
		{
    		e.printStackTrace();
		}

    	return result;
    }
    

    public static String requestPost(String url, List<NameValuePair> params)
    {
    	String result = "";
    	try 
    	{
			HttpPost httpRequest = new HttpPost(url);
			// The form body is encoded in gb2312, so the server must decode it with that charset.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "gb2312");
			httpRequest.setEntity(httpEntity);  
			HttpClient httpClient = new DefaultHttpClient(); 
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);  
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
			{
				result = EntityUtils.toString(httpResponse.getEntity());    
			}
		} 
    	catch (Exception e) 
		{
		}
    	
    	return result;
    }
    
    public static String getMd5(String res)
    {
    	try 
    	{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(res.getBytes());
			byte[] mDigest = digest.digest();
		    // Create Hex String
		    StringBuilder hexString = new StringBuilder(mDigest.length * 2);
		    
		    for (int i = 0; i < mDigest.length; i++)
		    {  
		    	// Bytes are signed, so negatives get 256 added; e.g. -1 becomes 255 and is written
		    	// "ff", while 5 gets a leading zero as "05".
		    	int code = mDigest[i]; 
		    	if (code < 0)
		    		code += 256; // remove sign
		        if (code < 16)  
		            hexString.append("0"); // Append zero for single digits  
		        hexString.append(Integer.toHexString(code));  
		    }
		    
		    return hexString.toString();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return "";
    	}
    }

	public static boolean haveOpenGLES20(Activity act)
    {
    	boolean have = false;
    	if (act == null)
    		return have;
    	
    	ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
    	if (am == null)
    		return have;
    	
   		ConfigurationInfo info = am.getDeviceConfigurationInfo();
   		
    	if (info != null && 
    			Build.FINGERPRINT != null && 
    			(info.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic")))
	   		have = true;

   		return have;
    }
	
	public static boolean isUsingVirtualDevice(Context act)
    {
    	boolean is = false;
    	
   		// A missing model or one containing "sdk" is taken as an emulator.
   		if (Build.MODEL == null || Build.MODEL == "" || Build.MODEL.contains("sdk"))
	   		is = true;
   		
   		return is;
    }
	
		public static long getAvailableMemory(Context act)
    {
    	long mem = 0;
    	
    	if (act == null)
    		return mem;
    	
    	ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    	ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
    	if (am == null)
    		return mem;

    	am.getMemoryInfo(memoryInfo);
        mem = memoryInfo.availMem;
        return mem;
    }
    
    public static long getTotalMemory() {
        // Only the first line is read; e.g. "MemTotal:  2048000 kB" gives "2048000 kb", so 2048000
        // * 1024 bytes. The 100 MiB default is kept if that parse fails.
        String memInfoFile = "/proc/meminfo";// 系统内存信息文件
        String line;
        long initial_memory = 100 * 1024 * 1024;// 100M初始内存
        
    	String[] fields = null;
    	BufferedReader reader = null;
        try {
        	reader = new BufferedReader(new FileReader(memInfoFile), 8192);
            if ((line = reader.readLine()) != null && !line.equals("")) 	
        	{
        		if ((fields = line.split(":")) != null && fields.length >= 2 && !fields[1].equals(""))
        		{
        			line = fields[1].trim().toLowerCase();
        			if (line.lastIndexOf("k") > 0)
        			{
        				initial_memory = Long.valueOf(line.substring(0, line.lastIndexOf("k")).trim()) * 1024;
        			}
        		}
        	}
        } catch (Exception e) {
        	
        } finally {
        	try {
        		if (reader != null)
        			reader.close();
        	} catch(Exception e) {
        	}
		}

        return initial_memory;
    }

		public static long getAvailableRom()
    {
    	long availableRom = 0;
 
    	StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
    	// Both getters return int, but storing them in longs before multiplying keeps the product
    	// from overflowing.
    	long blockCount = sf.getAvailableBlocks();
    	long blockSize = sf.getBlockSize();
    	availableRom = blockCount * blockSize;
    	return availableRom;
    }
    
    public static String getIpAddress() 
    {
        try {
            // Returns the first non-loopback address in enumeration order, IPv4 or IPv6, or "" if
            // none is found.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements();) 
                {
                	InetAddress inetAddress = ipAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) 
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {}
        
        return "";
    }
    
    public static boolean haveAvailableNetwork(Context act) 
    {
    	boolean have = false;
    	if (act == null)
    		return have;
    	
    	ConnectivityManager connectivity = null;
		NetworkInfo info = null;

		try{
			connectivity = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				info = connectivity.getActiveNetworkInfo();
				// The active network must be both available and connected; any exception leaves
				// false.
				if (info != null && info.isAvailable() && info.isConnected()) 
				{
					have = true;
				}
			}
		}catch(Exception e){}
		 
		 return have;
    }
    
    /**
     * exitOcl ends the process from a dialog button; nullOcl just lets a button close the dialog.
     */
    public static DialogInterface.OnClickListener exitOcl = new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int which) { 
    		android.os.Process.killProcess(android.os.Process.myPid());
        }  
    }; 
    
    public static DialogInterface.OnClickListener nullOcl = new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int which) { 
        }  
    }; 
    
    public static void showDialog(
    		Context act, 
    		String title, 
    		String msg, 
    		String ok, 
    		DialogInterface.OnClickListener oocl, 
    		String cancel, 
    		DialogInterface.OnClickListener cocl)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(act); 
    	if (title != null)
    		builder.setTitle(title); 
    	if (msg != null)
    		builder.setMessage(msg);
    	// Each button is added only when both its label and its listener are non-null.
    	if (ok != null && oocl != null)
    		builder.setPositiveButton(ok, oocl);
    	if (cancel != null && cocl != null)
    		builder.setNegativeButton(cancel, cocl);
	    	
    	Dialog notice = builder.create();
    	// The back key and outside touches cannot dismiss it, so the user must press a button.
    	notice.setCancelable(false);
    	notice.setCanceledOnTouchOutside(false);
    	notice.show();
    }
    
    public static String getDownloadPath(String fileName, Context context)
    {
    	String path = "";
    	
    	try 
    	{
			// External storage is tried first and needs at least 120 MiB free (>=); internal
			// storage needs strictly more than 120 MiB. E.g. 30,720 blocks of 4096 bytes is
			// exactly 120 MiB, which passes the first test and fails the second.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getAvailableBlocks();
				if (blockSize * blockCount / 1024 / 1024 >= 120)
				{
					// Files go into an "mt" folder at the root of external storage, created on
					// first use.
					path = Environment.getExternalStorageDirectory() + "/mt";
	    			File file = new File(path);
	    			
	    			if (!file.exists())
	    				file.mkdir();
	    			
	    			File apkFile = new File(path, fileName);
	    			// An empty file is created so the path exists before the download opens it for
	    			// writing.
	    			if (!apkFile.exists())
	    				apkFile.createNewFile();
	    			
	    			return path + "/" + fileName;
				}
			}
			
			StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getAvailableBlocks();
			if (blockSize * blockCount / 1024 / 1024  > 120)
			{
				// Fallback location is the app's private files directory, which only the app can
				// read by default.
				File updateDirFile = context.getFilesDir();
                path = updateDirFile.getPath();
                File apkFile = new File(path, fileName);
                if (!apkFile.exists())
                	apkFile.createNewFile();
                
                return path + "/" + fileName;
			}			
		}		
    	catch (Exception e)
		{
    		e.printStackTrace();
		}
    	
    	return "";
    }
    
    public static void installApk(String apk, Context context)
    {
    	try {
    		File apkFile = new File(apk);
            // chmod a+rx lets the installer, which runs in another process, read a file from the
            // app's private directory; waitFor makes the change finish before the intent starts.
            String[] cmd = { "chmod", "a+rx", apk };
            Runtime.getRuntime().exec(cmd).waitFor();
            
            Intent i = new Intent(Intent.ACTION_VIEW);  
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");  
            
            // Errors are swallowed, so UpdateSelf still posts MT_DLFINISH_UPDATE if the installer
            // never opens.
            context.startActivity(i);
		} catch (Exception e) {
		}
    }
    
}
