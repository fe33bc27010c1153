/*
 * Hosts the Cocos2d-x game as an Android activity: it loads the native "game" library, builds the
 * GL surface, keeps the UI full-screen and passes each display rotation and size to native code.
 * The static methods act on the one activity stored in onCreate, so none of them may run before
 * onCreate. They handle orientation locking, Flurry event logging, DES encryption, and two
 * WebViews whose navigation or loaded page content goes back to native callbacks. The Flurry
 * session opens in onStart and closes in onStop. The SolritroSphero, SolritroARDrone and
 * SolritroHue connections are stopped in both onPause and onStop.
 */
package com.solritro.SolritroPremium;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.solritro.util.SolritroARDrone;
import com.solritro.util.SolritroCocos2dxActivity;
import com.solritro.util.SolritroHue;
import com.solritro.util.SolritroSphero;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Solritro extends SolritroCocos2dxActivity{
	
	/**
	 * Static handle on the running activity that every static method uses; it stays null until
	 * onCreate, so an earlier call throws NullPointerException.
	 */
	private static Context sActivityContext = null;
	/**
	 * Orientation last chosen by setSupportedRotation; setRotationLock(false) restores it, so
	 * unlocking returns to the allowed set and not to the locked rotation.
	 */
	private static int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	private static View mContentView;
	private static ValueAnimator mHideAnim = null;
	private static SolritroSphero mSphero = null;
	private static SolritroARDrone mARDrone = null;
	private static SolritroHue mHue = null;

	static {
		// Runs once when the class loads, so the native methods below are bound before any
		// instance exists.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

    	// Assigned before super.onCreate so the value is already set when the base class's
    	// onCreate runs.
    	iPackageVersion = this.getResources().getInteger( R.integer.expansion_version	);

		super.onCreate(savedInstanceState);
		// Stored right after the base onCreate; static helpers such as getCertsPath depend on it.
		sActivityContext = this;

		mSphero = new SolritroSphero(this);
		mARDrone = new SolritroARDrone(this);
		mHue = new SolritroHue(this);

	
	}

	/**
	 * Builds the path of certs.pem inside the app's private files directory; it does not check
	 * that the file exists or create it.
	 */
	public static String getCertsPath() {
		File path = sActivityContext.getFilesDir();
		File certFile = new File(path, "certs.pem");
		return certFile.getAbsolutePath();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of the activity is one
		// analytics session.
		FlurryAgent.onStartSession(sActivityContext, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(sActivityContext);
		
		// The same four stops also run in onPause, so they must tolerate being called twice in a
		// row without an open connection.
		SolritroSphero.spheroStopConnection();
		SolritroSphero.ollieStopConnection();
		SolritroARDrone.stopConnection();
		SolritroHue.stopConnection();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause(); 

		
		SolritroSphero.spheroStopConnection();
		SolritroSphero.ollieStopConnection();
		SolritroARDrone.stopConnection();
		SolritroHue.stopConnection();
		
	}
	
	@Override
	public void init() {
		super.init();
		
	    // Kept in a static field so onWindowFocusChanged can reapply the same flags later.
	    mContentView = findViewById(android.R.id.content);

	    // API 19 and up gets sticky immersive mode with the navigation and status bars hidden; API
	    // 14 to 18 can only dim the bars; older versions are left unchanged.
	    if (Build.VERSION.SDK_INT >= 19) {
	    	mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	    	
	    } else if (Build.VERSION.SDK_INT >= 14) {
	    	mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	    }

		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    
	    // Reapplies the flags from init each time focus comes back, so the full-screen state
	    // returns after a dialog or another window has taken focus.
	    if (hasFocus) {
    	    if (Build.VERSION.SDK_INT >= 19) {
    	    	mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    	                | View.SYSTEM_UI_FLAG_FULLSCREEN
    	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    	    	
    	    } else if (Build.VERSION.SDK_INT >= 14) {
    	    	mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	    }
	    }
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB565 color buffer with 16-bit depth and 8-bit stencil
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	//solritro:begin setSupportedRotation 
	public static void setSupportedRotation(int rotation) {
		
		// rotation is a bit mask: 0x01 and 0x02 are the portrait pair, 0x04 and 0x08 the landscape
		// pair, the same codes onConfigurationChanged sends to native code. For example, 0x0F
		// gives SENSOR, 0x03 sensor portrait and 0x0C sensor landscape. A mask holding only one
		// bit of a pair, such as 0x05, matches no branch and falls to UNSPECIFIED.
		if (((rotation & 0x01) != 0) && ((rotation & 0x02) != 0) && ((rotation & 0x04) != 0) && ((rotation & 0x08) != 0)) {
			lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
			
		} else if (((rotation & 0x01) != 0) && ((rotation & 0x02) != 0)) {
			lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			
		} else if (((rotation & 0x04) != 0) && ((rotation & 0x08) != 0)) {
			lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			
		} else {
		    lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;			
			((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
    }
	//solritro:end
	
	public static void setRotationLock(boolean bLock){
		
		// Locking pins the rotation currently on screen; unlocking reapplies lastOrientation and
		// ignores whatever was requested before the lock.
		if(bLock){
			int orientation = ((Activity) sActivityContext).getRequestedOrientation();
			WindowManager windowManager = (WindowManager) sActivityContext.getSystemService(Context.WINDOW_SERVICE); 
			int rotation = windowManager.getDefaultDisplay().getRotation();
			// A device whose natural orientation is landscape is wide at rotations 0 and 180; each of
			// its rotations locks as a portrait device's next one (0 landscape, 270 portrait).
			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			// Example: a portrait phone at rotation 0 has x < y, so even (true) == wide (false)
			// gives false and it locks PORTRAIT. A landscape tablet at rotation 0 has x > y, so
			// true == true, and the switch sees (0+1)%4 = 1, giving LANDSCAPE.
			boolean bNaturalLandscape = (rotation % 2 == 0) == (size.x > size.y);
		    switch(bNaturalLandscape ? (rotation + 1) % 4 : rotation) { 
		    case Surface.ROTATION_0: 
		        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
		        break; 
		    case Surface.ROTATION_90: 
		        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
		        break; 
		        
		    case Surface.ROTATION_180: 
		        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; 
		        break; 
		        
		    // Reached only for ROTATION_270, because getRotation returns values 0 to 3 and
		    // (rotation + 1) % 4 stays in that range.
		    default:
		    	orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		    	break;
		       
		    }
			
			((Activity) sActivityContext).setRequestedOrientation(orientation);
			
		} else {
			((Activity) sActivityContext).setRequestedOrientation(lastOrientation);
		}

	}
	
	
    @Override
    public
    void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);


        // Codes use the same bit values as setSupportedRotation: 1 for rotation 0, 2 for 180, 4
        // for 90 and 8 for 270.
        int ori;
		
        WindowManager windowManager =
            (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
 
        // orientation codes passed to the native side
        switch(windowManager.getDefaultDisplay().getRotation()) { 
	        case Surface.ROTATION_0: 
	            ori = 1;
	            break; 
	        case Surface.ROTATION_90: 
	            ori = 4;
	            break; 
	        case Surface.ROTATION_180: 
	            ori = 2;
	            break; 
	        default:
	            ori = 8;
	        	break;
        }
        Point outSize = new Point();
		windowManager.getDefaultDisplay().getSize(outSize);
        // Sends the new rotation code together with the display size in pixels, which already
        // reflects the new orientation.
        nativeOrientationChange(ori,outSize.x,outSize.y);

    }


	//solritro:begin getUUID
	public static String getUUID() {
		// A new random UUID on every call, returned as the 36-character hyphenated form.
		java.util.UUID uuid = java.util.UUID.randomUUID();
		return uuid.toString();
	}
	//solritro:end
	
	//solritro:begin logEvent
	public static void logEvent(String event) {
		FlurryAgent.logEvent(event);
	}
	//solritro:end
	
	//solritro:begin logEvent2
	public static void logEvent(String event,String[] params) {

		java.util.HashMap<String, String> fParams = new java.util.HashMap<String, String>();
		
		// params is read as key, value pairs. An odd length drops the last element, and a repeated
		// key keeps its later value: {"level","3","mode"} logs only level=3.
		for (int i=0;i<(params.length/2);i++){
			fParams.put(params[i * 2],params[i * 2 + 1]);
		}
		
		FlurryAgent.logEvent(event,fParams);

	}
	//solritro:end

	//solritro:begin encrypt
	public static byte[] encrypt(String sData,byte[] byKey) {
        // Stays null if any step throws, so callers receive null and not an empty array on
        // failure.
        byte[] szRet = null;

    	try
    	{
    		// DESKeySpec uses the first 8 bytes of byKey; a shorter key throws, is caught below,
    		// and makes the method return null.
    		DESKeySpec keySpec = new DESKeySpec(byKey);
    		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    		SecretKey key = keyFactory.generateSecret(keySpec);

    		byte[] bindata = sData.getBytes("UTF8");
    		
    		// Plain "DES" leaves the mode and padding to the provider's default, so ciphertext
    		// length is whatever that default produces.
    		Cipher cipher = Cipher.getInstance("DES");
    		cipher.init(Cipher.ENCRYPT_MODE, key);	
    		
    		szRet = (cipher.doFinal(bindata));
    		
    		
    	 } catch (Exception e){
    		 e.printStackTrace();
    	 }
        
         return(szRet);
	}
	//solritro:end
	
	//solritro:begin decrypt
	public static String decrypt(byte[] byData,byte[] byKey) {
        // Returned unchanged when decryption fails, so an empty string means either an error or an
        // empty plaintext.
        String szRet = "";
    	try
    	{
    		
    		SecretKeySpec key = new SecretKeySpec(byKey, "DES/ECB/NoPadding");
    		// With no padding, byData must be a whole number of 8-byte blocks; any other length
    		// makes doFinal throw and the method return "".
    		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
    		cipher.init(Cipher.DECRYPT_MODE, key);
    		
    		byte[] bindata = cipher.doFinal(byData);
    		// ISO-8859-1 maps each byte to exactly one char, so char 0 below is exactly a zero
    		// byte and character positions match byte positions.
    		String dec = new String(bindata,"ISO-8859-1");
    		
    		// strip trailing zero padding
    		int i = dec.length()-1;
    		// Example: decrypted bytes "abc" followed by five zero bytes scan back to i = 2 and
    		// keep "abc"; an all-zero block ends with i = -1 and yields "".
    		while (i>=0){
    			char b = dec.charAt(i);
    			if (b == 0) i--; else break;
    		}
    		dec = dec.substring(0, i+1);

    		szRet = dec;
    		
    	} catch (Exception err){
    		
    		Log.e("", "******************** error");
    		err.printStackTrace();
    	}

         return(szRet);
	}
	
	//solritro:end
	//solritro:begin openURL
	public static void openURL(String url){
        // startActivity is not guarded, so a URL no installed app can view throws
        // ActivityNotFoundException to the caller.
        Uri uri = Uri.parse( url );
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        sActivityContext.startActivity(it);		
	}
	//solritro:end
	
	//solritro:begin openWebView
	public static void openWebView(final String url) {
		
		((Solritro) sActivityContext).runOnUiThread(new Runnable() {
		    // Fields of this one Runnable, so the WebViewClient below can remove and destroy the
		    // very view and layout this call created.
		    private WebView mWebView;
			private Button mDismiss;
			private LinearLayout mWebLayout;
			@Override
		    public void run() {

				
				//Clear Cookies
				CookieSyncManager.createInstance(sActivityContext);
				// Cookies are cleared before each page opens, so no login state carries over from
				// an earlier WebView.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				
				// Create a new layout to contain the WebView
				mWebLayout =  new LinearLayout(sActivityContext);
				// The black layout covers the whole content area on top of the game view until one
				// of the closing pages removes it.
				mWebLayout.setBackgroundColor(Color.BLACK);
				((Solritro) sActivityContext).addContentView(mWebLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Create the WebView
                this.mWebView = new WebView(sActivityContext);
                mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mWebLayout.addView(mWebView);
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				
				// Pages ending in back.html, home.html or settings.html close the
				// WebView and switch the native scene; http and mailto links are
				// handed to an external app.
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true stops the WebView from loading the URL itself; false lets
						// it load inside the overlay.
						boolean val = false;

						
						// These suffix checks run before the http check, so an http link ending in
						// back.html also closes the overlay instead of opening a browser.
						if (url.endsWith("back.html")){
				        	mWebLayout.removeView(mWebView);
				        	mWebView.destroy();
				        	// The view is removed and destroyed before the native scene change,
				        	// and the empty layout is detached afterwards, leaving the game view
				        	// visible again.
				        	nativePopScene();
							((ViewGroup)mWebLayout.getParent()).removeView(mWebLayout);
							
							val = true;
						
						} else if (url.endsWith("home.html")){
				        	mWebLayout.removeView(mWebView);
				        	mWebView.destroy();
				        	nativeHomeScene();
							((ViewGroup)mWebLayout.getParent()).removeView(mWebLayout);
							
							val = true;
				        
						} else if (url.endsWith("settings.html")){
				        	mWebLayout.removeView(mWebView);
				        	mWebView.destroy();
				        	nativeSettingsScene();
							((ViewGroup)mWebLayout.getParent()).removeView(mWebLayout);
							
							val = true;
							
				        
				        } else if (url.startsWith("http") || url.startsWith("mailto")){
				        	// http, https and mailto links all start one of these prefixes and go
				        	// to an external app; the overlay stays open behind it.
				        	Uri u = Uri.parse(url);
	                        Intent it = new Intent(Intent.ACTION_VIEW, u);
	                        sActivityContext.startActivity(it);
							
							val = true;
				        
				        }
						
						return val;
					}
					
					@Override
					public void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm) { 
						// The built-in account goes only to the host that the web_auth_host setting names
						if (host.equals(sActivityContext.getString(R.string.web_auth_host))) {
							handler.proceed("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD"); 
						} else {
							handler.cancel();
						}
			        } 
					
				});				
				
				// url is a path relative to the app's assets folder, not a full address.
				String rUrl = "file:///android_asset/"+url;
				mWebView.loadUrl(rUrl);
				

		    }
		});	
		

	}
	//solritro:end	
	
    private native static void nativePopScene();
    /**
     * Called from the page-closing branches above to move the native game to the previous, home or
     * settings scene.
     */
    private native static void nativeHomeScene();
    private native static void nativeSettingsScene();
	
    //solritro: begin google auth import 
	private static Dialog authDialog ;
	
	/**
	 * Receives the visible text of the page whose URL contains "?token=".
	 */
	private native static void nativeGoogleAuthCallback(String content);
	
	//solritro:begin googAuth

	public static void googAuth(final String authUrl,final String authUname,final String authPwd) {

		((Solritro) sActivityContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Kept in a static field so onPageFinished can dismiss it; each call replaces the
				// dialog from the previous call.
				authDialog = new Dialog(sActivityContext);
				authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				authDialog.setContentView(R.layout.auth_dialog);

				CookieSyncManager.createInstance(sActivityContext);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();

				WebView webview = (WebView) authDialog.findViewById(R.id.authwebview);

				// Java script for parsing token response
				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// The script injected in onPageFinished reaches TextInterface under the name
				// "interface", so both names must change together.
				webview.addJavascriptInterface(new TextInterface(), "interface");

				webview.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url,Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onReceivedHttpAuthRequest(WebView webview,HttpAuthHandler handler, String host,String realm) {
						// An empty authUname cancels every HTTP auth challenge; otherwise the
						// given pair is offered to any host that asks.
						if (authUname.length() > 0) {
							handler.proceed(authUname, authPwd);
						} else {
							handler.cancel();
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// Only the page whose URL carries "?token=" has its body text sent to
						// native code; every earlier page in the flow is ignored.
						if (url.contains("?token=")) {
							view.loadUrl("javascript:window.interface.setText(document.getElementsByTagName('body')[0].innerText);");
							// The dialog is dismissed right after the script is queued, so no user
							// input is needed once the token page is reached.
							authDialog.dismiss();
						}
				  
					}
				});



				if (authUname.length() > 0) {
					// Stores the credentials in advance for the fixed host and the "Restricted"
					// realm, alongside the challenge handler above.
					webview.setHttpAuthUsernamePassword("staging.example",
							"Restricted", authUname, authPwd);
				}
				
				webview.loadUrl(authUrl);

				authDialog.show();
				authDialog.setCancelable(true);
			}

			class TextInterface {

				@SuppressWarnings("unused")
				@JavascriptInterface
				public void setText(final String content) {
					// JavaScript interface methods are called off the UI thread, so the native
					// callback runs on that WebView thread.
					nativeGoogleAuthCallback(content);
				}
			}
		});
	}	
	//solritro:end
	
	//solritro:end google auth import

	private native static void nativeOrientationChange(int orient,int width,int height);
	
}
