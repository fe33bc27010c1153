/*
 * Main activity of a cocos2d-x game. It loads the native "game" library and gives native code
 * static entry points for screen orientation, analytics events, DES encryption, opening links and
 * asset web pages, a web sign-in dialog, and in-app billing. Results go back to native code
 * through the private native callbacks. All static methods reach the activity through
 * sActivityContext, so they need onCreate to have run first. Work that touches views or billing is
 * posted with runOnUiThread. Billing calls are guarded by mHelper, which is null until onCreate
 * creates it and again after a failed setup or onDestroy.
 */
package com.solritro.Solritro;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.solritro.util.IabHelper;
import com.solritro.util.IabResult;
import com.solritro.util.Inventory;
import com.solritro.util.Purchase;
import com.solritro.util.SkuDetails;
import com.solritro.util.SolritroARDrone;
import com.solritro.util.SolritroCocos2dxActivity;
import com.solritro.util.SolritroHue;
import com.solritro.util.SolritroSphero;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Solritro extends SolritroCocos2dxActivity{
	/**
	 * Set to this activity in onCreate. Every static method casts or uses it, so a call made
	 * before onCreate throws NullPointerException.
	 */
	private static Context sActivityContext = null;
	/**
	 * The orientation last chosen by setSupportedRotation. setRotationLock(false) restores it, and
	 * it starts as sensor landscape.
	 */
	private static int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	/**
	 * Created in onCreate before its asynchronous setup finishes, then set to null on setup
	 * failure or in onDestroy. A null value turns every iab* entry point into a no-op.
	 */
	private static IabHelper mHelper;
	private static View mContentView;
	private static ValueAnimator mHideAnim = null;
	/**
	 * Replaced by each googAuth call, and dismissed once the token page has loaded.
	 */
	private static Dialog authDialog;


	/**
	 * Device-connection helpers created in onCreate. onPause and onStop both close their
	 * connections.
	 */
	private static SolritroSphero mSphero = null;
	private static SolritroARDrone mARDrone = null;
	private static SolritroHue mHue = null;
	
    static {
        // Runs when the class loads, so the native methods are bound before any lifecycle method
        // can call them.
        System.loadLibrary("game");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already set during the superclass's
        // own setup.
        iPackageVersion = getResources().getInteger(R.integer.expansion_version);

        super.onCreate(savedInstanceState);
        sActivityContext = this;

        mSphero = new SolritroSphero(this);
        mARDrone = new SolritroARDrone(this);
        mHue = new SolritroHue(this);

        String base64EncodedPublicKey = "";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(Solritro.this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("SOLRITRO", "Problem setting up in-app billing: " + result);

                    // Disposing and clearing the helper here makes iabCanMakePurchases return
                    // false and the query, purchase and restore calls do nothing.
                    mHelper.dispose();
                    mHelper = null;
                    return;
                }else{
                    Log.d("SOLRITRO", "Successful!");
                }
            }
        });
    }

    /**
     * Builds the path of certs.pem inside the app's private files directory. It does not check
     * that the file exists.
     */
    public static String getCertsPath(){
        File path = sActivityContext.getFilesDir();
        File certFile = new File(path, "certs.pem");
        return certFile.getAbsolutePath();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();

        // The helper is cleared even when it was already null, so later billing calls see no
        // helper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

	@Override
	public void onStart() {
	  super.onStart();
      // Starts the analytics session that onStop ends, so logEvent calls made between them belong
      // to this session.
      FlurryAgent.onStartSession(sActivityContext, "");
	}

	@Override
	public void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(sActivityContext);

	  // Closing the connections in onStop as well as onPause drops them whenever the activity
	  // leaves the foreground. onResume does not reopen them.
	  mSphero.spheroStopConnection();
      mSphero.ollieStopConnection();
	  mARDrone.stopConnection();
	  mHue.stopConnection();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
    
	@Override
    protected void onPause() {
        super.onPause();

        mSphero.spheroStopConnection();
        mSphero.ollieStopConnection();
        mARDrone.stopConnection();
        mHue.stopConnection();
    }

	@Override
	public void init() {
		super.init();

	    // Caches the root content view so onWindowFocusChanged can reapply the same UI flags
	    // later.
	    mContentView = findViewById(android.R.id.content);

	    // API 19 and up get sticky immersive full screen with hidden navigation. API 14 to 18 only
	    // dim the bars, and older versions change nothing.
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

      // Reapplies init's flags each time the window regains focus, so the bars hide again after
      // another window such as a dialog had focus.
      if(hasFocus) {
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

		// Asks for an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

	    return glSurfaceView;
	}

	// Bits 1 and 2 select the portrait orientations, bits 4 and 8 the landscape ones
	public static void setSupportedRotation(final int orient)
	{
        // Examples: orient 15 gives sensor (any rotation), 3 gives sensor portrait, 12 gives
        // sensor landscape. 5 (1|4) matches no pair and falls to unspecified. The choice is stored
        // in lastOrientation so that unlocking rotation returns to it.
        if((orient&1)!=0
            && (orient&2)!=0
            && (orient&4)!=0
            && (orient&8)!=0){
            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            ((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else if((orient & 1)!=0
            && (orient & 2)!=0 ) {
            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            ((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else if((orient & 4)!=0
            && (orient&8) !=0) {
            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            ((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            ((Activity) sActivityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

	}

    /**
     * Locking pins the activity to the orientation it currently shows. Unlocking requests
     * lastOrientation again rather than the orientation that was active before the lock.
     */
    public static void setRotationLock(final boolean bLock)
    {
        if(bLock){
            ((Activity) sActivityContext).getRequestedOrientation();
            // Get the display from the window manager (for the units in use)
            Display display = ((WindowManager) sActivityContext
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            final int rotation = display.getRotation();
            int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            // A device whose natural orientation is landscape is wide at rotations 0 and 180; each of
            // its rotations locks as a portrait device's next one (0 landscape, 270 portrait).
            Point size = new Point();
            display.getSize(size);
            // Example: a portrait-natural phone turned to rotation 1 is wide, so (false) == (true)
            // is false. The switch then uses rotation 1 and picks LANDSCAPE.
            final boolean bNaturalLandscape = (rotation % 2 == 0) == (size.x > size.y);
            // Lock to the orientation matching the current rotation
            switch (bNaturalLandscape ? (rotation + 1) % 4 : rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
            ((Activity) sActivityContext).setRequestedOrientation(orientation);

        }else{
            ((Activity) sActivityContext).setRequestedOrientation(lastOrientation);
        }
    }




    /**
     * Receives a single orientation bit in the same encoding setSupportedRotation reads, plus the
     * display size in pixels.
     */
    private native static void nativeOrientationChange(int orientation, int width, int height);

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int sysrotation = display.getRotation();


        int orientation = 0;
        // Example: ROTATION_90 sends 4 and ROTATION_270 falls to default and sends 8. Each
        // rotation maps to exactly one bit.
        switch (sysrotation) {
            case Surface.ROTATION_0:
                // The default position (portrait)
                orientation = 1;
                break;
            case Surface.ROTATION_90:
                orientation = 4;
                break;
            case Surface.ROTATION_180:
                orientation = 2;
                break;
            default:
                orientation = 8;
                break;
        }

        // The size is read after the configuration change, so width and height already reflect the
        // new rotation.
        Point outSize = new Point();
        display.getSize(outSize);

        nativeOrientationChange(orientation, outSize.x, outSize.y);
    }

	/**
	 * Native callbacks. The scene calls are made by the web view's navigation links. The auth and
	 * IAB calls carry sign-in text and billing results.
	 */
	private native static void nativeHomeScene();
	private native static void nativePopScene();
	private native static void nativeSettingsScene();
	private native static void nativeGoogleAuthCallback(String json);
	private native static void nativeIABInfoCallback(String sId[], String sTitle[], String sDescription[], String sPrice[]);
	private native static void nativeIABPurchaseCallback(String sId, String sSig);
	private native static void nativeIABRestoreCallback(String sId, String sSig);
	
	/**
	 * Returns a new random UUID string on each call. Nothing is stored.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
	
	public static void logEvent(String sEvent) {
		FlurryAgent.logEvent(sEvent);
	}
	
	/**
	 * args holds alternating key and value. For example, ["level","3","mode"] yields {level=3},
	 * because an odd trailing element is dropped. A repeated key keeps its last value.
	 */
	public static void logEvent(String sEvent, String[] args) {
		Map<String, String> parameters = new HashMap<String, String>();
		
		for(int i=0; i < args.length / 2; i++) {
			parameters.put(args[2*i], args[2*i + 1]);
		}
				
		FlurryAgent.logEvent(sEvent, parameters);
	}
	
	/**
	 * Returns the DES ciphertext of the UTF-8 bytes of sData. Any exception, such as a key shorter
	 * than 8 bytes or a null sData, is printed and null is returned.
	 */
	public static byte[] encrypt(String sData, byte[] byKey)
	{
		byte[] bindata = null;
		byte[] encryptedData = null;
		
	    try
	    {
	    	// DESKeySpec uses the first 8 bytes of byKey and ignores the rest.
	    	DESKeySpec keySpec = new DESKeySpec(byKey);
	    	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	    	SecretKey key = keyFactory.generateSecret(keySpec);
	    	bindata = sData.getBytes("UTF-8");
	    	Cipher cipher = Cipher.getInstance("DES");

	    	cipher.init(Cipher.ENCRYPT_MODE, key);
	    	encryptedData = cipher.doFinal(bindata);
	    	
	    	return encryptedData;
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }

	    return encryptedData;
	}
	
	/**
	 * Returns "" on any failure, so callers cannot tell an error from an empty plaintext.
	 */
	public static String decrypt(byte[] byData, byte[] byKey){
		String decrypted = "";
		
	    try{
	    	SecretKeySpec key = new SecretKeySpec (byKey, "DES/ECB/NoPadding");
				
				
	    	// With NoPadding, byData must be a multiple of 8 bytes. Otherwise doFinal throws, and
	    	// the catch returns "".
	    	Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
					
	    	cipher.init(Cipher.DECRYPT_MODE, key);
	    	// ISO-8859-1 maps each byte to one char, so trailing zero bytes become '\0' chars that
	    	// the loop below can trim.
	    	decrypted = new String(cipher.doFinal(byData), "ISO-8859-1");
					
	    	// Strip trailing zero padding
	    	int iPadded = decrypted.length()-1;
				
	    	// Example: "abc" followed by five '\0' moves iPadded from 7 down to 2 and keeps "abc".
	    	// An all-zero block ends at -1 and gives "".
	    	while(iPadded >= 0 && decrypted.charAt(iPadded) == '\0'){
                iPadded--;
	    	}
				
	    	decrypted = decrypted.substring(0, iPadded+1);
				
	    	
	    }catch(Exception err){
	    	Log.e("", "******************** error");
	    	err.printStackTrace();
	    	decrypted = "";
	    }
	    
	    return decrypted;
	}
	
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW. If no app can, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void openURL(String url){
		Uri uri = Uri.parse(url);
		Intent i = new Intent (Intent.ACTION_VIEW, uri);
		sActivityContext.startActivity(i);
	}

	/**
	 * Shows an app asset page in a full-screen WebView over the game. Pages navigate back into the
	 * game by linking to back.html, home.html or settings.html.
	 */
	public static void openWebView(final String url)
	{
		((Solritro) sActivityContext).runOnUiThread(new Runnable() {
			private LinearLayout mWebLayout; 
			private WebView mWebView;
			private Button mDismiss;
			public void run() 
		    {
		    	// Every cookie in the app's WebView store is cleared before the page loads,
		    	// including cookies left by googAuth.
		    	CookieSyncManager.createInstance(sActivityContext);
		    	CookieManager cookieManager = CookieManager.getInstance();
		    	cookieManager.removeAllCookie();
		    	
		    	// The black layout is added on top of the GL view with addContentView, and removed
		    	// again when a navigation link is taken.
		    	mWebLayout = new LinearLayout(sActivityContext); 
		        mWebLayout.setBackgroundColor(0xFF000000); 
		        ((Solritro) sActivityContext).addContentView(mWebLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		        
		        mWebView = new WebView(sActivityContext); 
		        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		        mWebLayout.addView(mWebView); 
		        
		        mWebView.getSettings().setJavaScriptEnabled(true); 
		        mWebView.setWebViewClient(new WebViewClient() { 
		            @Override 
		            public boolean shouldOverrideUrlLoading(WebView view, String urlView) {
		            	// Returning true stops the WebView from loading the URL itself. Any URL
		            	// not matched below returns false and loads in place.
		            	Boolean bConsumed = false;
		            	
		            	// Each navigation link destroys the WebView, switches the native scene,
		            	// then removes the overlay so the game view shows again.
		            	if(urlView.endsWith("back.html"))
		            	{
		            		mWebLayout.removeView(mWebView);
		            		mWebView.destroy();
		            		
		            		nativePopScene();
		            		((ViewGroup) mWebLayout.getParent()).removeView(mWebLayout);
		            		bConsumed = true;
		            	}
		            	else if(urlView.endsWith("home.html"))
		            	{
		            		mWebLayout.removeView(mWebView);
		            		mWebView.destroy();
		            		
		            		nativeHomeScene();
		            		((ViewGroup) mWebLayout.getParent()).removeView(mWebLayout);
		            		bConsumed = true;
		            	}
		            	else if(urlView.endsWith("settings.html"))
		            	{
		            		mWebLayout.removeView(mWebView);
		            		mWebView.destroy();
		            		
		            		nativeSettingsScene();
		            		((ViewGroup) mWebLayout.getParent()).removeView(mWebLayout);
		            		bConsumed = true;
		            	}
		            	else if(urlView.startsWith("http") || urlView.startsWith("mailto"))
		            	{
		            		// http and mailto links open in an external app instead of inside the
		            		// overlay.
		            		Uri uri = Uri.parse(urlView);
		            		Intent i = new Intent (Intent.ACTION_VIEW, uri);
		            		sActivityContext.startActivity(i);
		            		
		            		bConsumed = true;
		            	}
		            	
		            	return bConsumed;
		            }
		            
		            @Override
		            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		            	// The built-in account goes only to the host that the web_auth_host setting names
		            	if(host.equals(sActivityContext.getString(R.string.web_auth_host)))
		            		handler.proceed("admin", "PASSWORD_PLACEHOLDER");
		            	else
		            		handler.cancel();
		            }
		        }); 
		        		
		        String sPath = "file:///android_asset/" + url;
		        mWebView.loadUrl(sPath);
		    }	
		});
	}
	
	
	/**
	 * Opens sUrl in a dialog WebView. When a loaded URL contains "?token=", the page's body text
	 * is passed to nativeGoogleAuthCallback and the dialog closes. An empty sUname means HTTP auth
	 * challenges are cancelled.
	 */
	public static void googAuth(final String sUrl, final String sUname, final String sPwd)
	{
		((Solritro) sActivityContext).runOnUiThread(new Runnable() {
			String authUrl = sUrl;
			String authUname = sUname;
			String authPwd = sPwd;
			
		    public void run() 
		    {
		    	// A new dialog replaces authDialog on each call, so only the most recent one is
		    	// dismissed by the token handler.
		    	authDialog  = new Dialog(sActivityContext);

		    	authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	authDialog.setContentView(R.layout.auth_dialog);
		    	
		    	CookieSyncManager.createInstance(sActivityContext);
		    	CookieManager cookieManager = CookieManager.getInstance();
		    	cookieManager.removeAllCookie();

		    	WebView webview = (WebView) authDialog.findViewById(R.id.authwebview);
		    	webview.getSettings().setJavaScriptEnabled(true);
		    	// Exposes TextInterface to page scripts as window.interface. The injected script
		    	// in onPageFinished uses that name.
		    	webview.addJavascriptInterface(new TextInterface(), "interface");
		    	
		    	webview.setWebViewClient(new WebViewClient() {
		    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    			super.onPageStarted(view, url, favicon);
		    			return;
		    		}

		    		public void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm)
		    		{
		    			// Answers every challenge with the caller's credentials, whatever the
		    			// host, unless the user name is empty.
		    			if(authUname.length() > 0)
		    				handler.proceed(authUname, authPwd);
		    			else
		    				handler.cancel();
		    		}
		    		
		    		public void onPageFinished(WebView view, String url)
		    		{
		    			super.onPageFinished(view, url);
		    			// Only a URL containing "?token=" ends the flow. The body text is read by
		    			// script and sent to setText before the dialog is dismissed.
		    			if(url.contains("?token="))
		    			{
		    				// Hand the page body to native code through the JavaScript interface
		    				view.loadUrl("javascript:window.interface.setText(document.getElementsByTagName('body')[0].innerText);");
		    				authDialog.dismiss();
		    			}
		    		}
		    	});

		    	// Also stores the credentials in the WebView's auth store for a fixed host and
		    	// realm, so they can be used without a challenge callback.
		    	if(authUname.length() > 0)
		    		webview.setHttpAuthUsernamePassword("dev.example", "Restricted", authUname, authPwd);
		    	
                webview.loadUrl(authUrl);
		    	authDialog.show();
		    	// Cancelable, so the back key can close the dialog. In that case
		    	// nativeGoogleAuthCallback is never called.
		    	authDialog.setCancelable(true);
		    }	
			
			class TextInterface {
			    public TextInterface() {
			    }

			    @JavascriptInterface
			    public void setText(String content) {
			    	// Invoked by script running in the WebView, on the WebView's JavaScript thread
			    	// rather than the UI thread.
			    	nativeGoogleAuthCallback(content);
			    }
			}
		});
	}

	/**
	 * Queries store details for the given ids and reports them through nativeIABInfoCallback as
	 * four parallel arrays. The call does nothing without a helper.
	 */
	public static void iabQueryProducts(final String[] iabIds) {
		if(mHelper != null) {
			((Solritro) sActivityContext).runOnUiThread(new Runnable() {
				public void run() 
				{
					final List<String> skus = new ArrayList<String>();
					for (int i = 0; i < iabIds.length; ++i) {
						// Game ids use "Solritro" where store SKUs use "app". For example,
						// "Solritro_coins" is queried as "app_coins" and reported back as
						// "Solritro_coins".
						skus.add(iabIds[i].replace("Solritro", "app"));
					}

					IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
							new IabHelper.QueryInventoryFinishedListener() {
								
							    public void onQueryInventoryFinished(IabResult result, Inventory i) {

							        // Is it a failure?
							        if (result.isFailure()) {
							            // On failure, native code receives no callback at all.
							            return;
							        }

							        List<String> sKus = i.getAllSkus();
							        final String[] sId = new String[sKus.size()];
							        final String[] sTitle = new String[sKus.size()];
							        final String[] sDescription = new String[sKus.size()];
							        final String[] sPrice = new String[sKus.size()];
							        
							        // Index l refers to the same SKU in all four arrays.
							        for (int l=0; l < sKus.size(); ++l) {
							            SkuDetails sDets = i.getSkuDetails(sKus.get(l));
							        		
							            sId[l] = sDets.getSku().replace("app", "Solritro");
							            sTitle[l] = sDets.getTitle();
							            sDescription[l] = sDets.getDescription();
							            sPrice[l] = sDets.getPrice();
							        }
							        
							        nativeIABInfoCallback(sId, sTitle, sDescription, sPrice);
							    }
		            };

		            mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
				}
		    });
		}
	}

	/**
	 * Starts the purchase flow for one game id and always reports through
	 * nativeIABPurchaseCallback: the SKU and signature on success, "restored" when already owned,
	 * (null, null) on any other failure.
	 */
	public static void iabPurchaseProduct(final String sku) {
		if(mHelper != null) {
			((Solritro) sActivityContext).runOnUiThread(new Runnable() {
				public void run() 
				{
					IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
						new IabHelper.OnIabPurchaseFinishedListener() {
					    @Override
	                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
					        if (result.isFailure()) {
                                // 7: the item is already owned
                                if(result.getResponse() == 7 ) {
                                    nativeIABPurchaseCallback(sku.replace("app", "Solritro"), "restored");
                                } else{
                                    nativeIABPurchaseCallback(null, null);
                                }
					            return;
					        }

							nativeIABPurchaseCallback(info.getSku().replace("app", "Solritro"), info.getSignature());						        
					    }
					};
                    // 4097 is the request code of the purchase activity. onActivityResult passes
                    // the result to mHelper, which completes the flow and calls the listener.
                    mHelper.launchPurchaseFlow((Solritro) sActivityContext, sku.replace("Solritro", "app"),
					        4097, mPurchaseFinishedListener, "");
				}
		    });
		}
	}

	public static void iabConsumeProduct(final String sku) {
	}
	
	/**
	 * Reports ownership through repeated nativeIABRestoreCallback calls. Each owned SKU is sent
	 * once with "restored", then each purchase with its signature, so a SKU can arrive twice.
	 */
	public static void iabRestorePurchases(final String[] iabIds) {
		if(mHelper != null) {
			((Solritro) sActivityContext).runOnUiThread(new Runnable() {
				public void run() 
				{
					final List<String> skus = new ArrayList<String>();
					for (int i = 0; i < iabIds.length; ++i) {
						skus.add(iabIds[i].replace("Solritro", "app"));
					}	
					
					IabHelper.QueryInventoryFinishedListener mRestoreCompletedListener =
							new IabHelper.QueryInventoryFinishedListener() {
								
						public void onQueryInventoryFinished(IabResult result, Inventory i) {
							// A failed query sends a single (null, null) call.
							if(result.isFailure()) {
								nativeIABRestoreCallback(null, null);
							} else {
								List<String> oSkus = i.getAllOwnedSkus();
								for(int l=0; l < oSkus.size(); ++l) {
									nativeIABRestoreCallback(oSkus.get(l).replace("app", "Solritro"), "restored");								
								}
								Log.d("SOLRITRO", "Purchased SKUs");
								List<Purchase> oPurchases = i.getAllPurchases();
								// (null, null) follows only when there are no purchases. When
								// purchases exist, no closing null call is sent.
								if(oPurchases.size() > 0) {
									for(int l=0; l < oPurchases.size(); ++l) {
										nativeIABRestoreCallback(oPurchases.get(l).getSku().replace("app", "Solritro"), oPurchases.get(l).getSignature());					
									}									
								}
								else {
									nativeIABRestoreCallback(null, null);
								}
							}
						}
					};

					mHelper.queryInventoryAsync(true, skus, mRestoreCompletedListener);
				}
		    });
		}
	}

	/**
	 * Purchase results must reach mHelper here, or the purchase listener is never called. Requests
	 * the helper does not recognise fall through to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * True as soon as onCreate creates the helper, even while setup is still pending. False after
	 * a failed setup or onDestroy.
	 */
	public static boolean iabCanMakePurchases() {
		return (mHelper != null);
	}
}
