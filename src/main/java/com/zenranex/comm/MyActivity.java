/*
 * Hosts the Cocos2d-x game screen: onCreate stores itself in mainActivity and asks enableRun
 * whether to go on. If so, it builds a frame layout holding a text field and a GL surface view,
 * then runs the initOther hook. Pause and resume are passed to the GL view once it exists. Two
 * dialog listeners are kept for later use: one starts an UpdateSelf thread with the shared handler
 * and activity, the other sends a device report and then kills the process. The handler field is
 * never assigned in this class, so a subclass must set it before the back key or update paths can
 * post messages.
 */
package com.zenranex.comm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class MyActivity extends Cocos2dxActivity {
	/**
	 * Stays null until initContextView runs, and enableRun can skip that step, so onPause and
	 * onResume check it first.
	 */
	protected Cocos2dxGLSurfaceView mGLView = null;
	protected Handler handler = null;
	/**
	 * Set to this in onCreate; the anonymous listeners need it because inside them this is the
	 * listener.
	 */
	protected Activity mainActivity = null;
	protected FrameLayout framelayout;

	/**
	 * Runs the update check off the UI thread; if handler or mainActivity is still null,
	 * UpdateSelf ends at once.
	 */
	protected DialogInterface.OnClickListener updateOcl = new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int which) { 
			new UpdateSelf(handler, mainActivity).start();
        }  
    }; 
    
    /**
     * Builds a query string of Build fields as KEY=value pairs joined by &, starting
     * "Product=...&CPU_ABI=..." and ending with the fixed "&GameId=50".
     */
    protected DialogInterface.OnClickListener macOcl = new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int which) { 
        	String extra = "Product="+Build.PRODUCT;
        	extra += "&CPU_ABI="+Build.CPU_ABI;
        	extra += "&TAGS="+Build.TAGS;

			extra += "&VERSION_CODES_BASE=" + Build.VERSION_CODES.BASE;
        	extra += "&MODEL="+Build.MODEL;
			extra += "&SDK="+Build.VERSION.SDK;
        	extra += "&VERSION_RELEASE="+Build.VERSION.RELEASE;
        	extra += "&DEVICE="+Build.DEVICE;
        	extra += "&DISPLAY="+Build.DISPLAY;
        	extra += "&BRAND="+Build.BRAND;
        	extra += "&BOARD="+Build.BOARD;
			extra += "&FINGERPRINT="+Build.FINGERPRINT;
        	extra += "&ID="+Build.ID;
        	extra += "&MANUFACTURER="+Build.MANUFACTURER;
        	extra += "&USER="+Build.USER;
        	extra += "&GameId=50";
        	
        	final String extra1 = extra;
        	// The GET runs on a worker thread so the UI thread does not block. The process is
        	// killed whether or not the report arrived, because requestGet swallows errors and
        	// returns "".
        	new Thread() {
        		public void run() {
		        	// Only spaces are replaced with %20 before the string is put into the URL.
		        	Utils.requestGet(Utils.reportUrl+"?"+extra1.replace(" ", "%20"));
		    		android.os.Process.killProcess(android.os.Process.myPid());
        		}
        	}.start();
        }  
    }; 
    
    /**
     * GL view subclass that drops multi-touch events and reports the back key.
     */
    private class MyCocos2dxGLSurfaceView extends Cocos2dxGLSurfaceView {
    	public MyCocos2dxGLSurfaceView(Context context) {
    		super(context);
    	}
    	
    	@Override 
    	public boolean onTouchEvent(MotionEvent event) {
    		// Returning false for two or more pointers means the engine never sees multi-touch
    		// gestures.
    		if(event.getPointerCount() > 1) {
    			return false;
    		} else {
    			return super.onTouchEvent(event);
    		}
    	}
    	
    	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		// The back key posts TIP2 and then still falls through to the default key handling.
    		if (keyCode == KeyEvent.KEYCODE_BACK && handler != null)  
        	{
        		handler.sendEmptyMessage(UiMsg.TIP2);
        	}	
    		
    		return super.onKeyDown(keyCode, event);
    	} 
    }
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        mainActivity = this;
        
        // Returning false from enableRun leaves the activity with no content view and mGLView
        // null.
        if (enableRun())
        {
	        initContextView();
	        initOther();
        }
    } 
    
    protected boolean enableRun() 
    {
    	return true;
    }
    
    protected void initContextView() {
    	String packageName = getApplication().getPackageName();  
        super.setPackageName(packageName);  
  
        //FrameLayout
        ViewGroup.LayoutParams framelayout_params =   
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  
                           ViewGroup.LayoutParams.FILL_PARENT);  
        framelayout = new FrameLayout(this);  
        framelayout.setLayoutParams(framelayout_params);  
  
        //Cocos2dxEditText layout
        ViewGroup.LayoutParams edittext_layout_params =   
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  
                           ViewGroup.LayoutParams.WRAP_CONTENT);  
        // Added before the GL view, so it sits underneath it in the frame layout; setTextField
        // later hands it to the GL view.
        Cocos2dxEditText edittext = new Cocos2dxEditText(this);  
        edittext.setLayoutParams(edittext_layout_params);  
  
        //...add to FrameLayout
        framelayout.addView(edittext);  
  
        //Cocos2dxGLSurfaceView
        mGLView = new MyCocos2dxGLSurfaceView(this);  
        //...add to FrameLayout
        framelayout.addView(mGLView);

        // The client version must be set before setCocos2dxRenderer, because GLSurfaceView rejects
        // config changes once a renderer is set.
        mGLView.setEGLContextClientVersion(2);
        mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());    
        
        mGLView.setTextField(edittext);  
  
        //Set framelayout as the content view  
        setContentView(framelayout);  
    }
    
    /**
     * Empty hook that subclasses fill; it runs only after the view tree exists.
     */
    protected void initOther() {
    	
    }
    
	protected void onPause(){
        super.onPause();
        if (mGLView != null)
        	mGLView.onPause();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	if (mGLView != null)
            mGLView.onResume();
    }
}
