/*
 * Wraps the Hue SDK behind static methods, so the rest of the app can call it without holding an
 * instance. The constructor must run first: it stores the Context and creates the SDK, and the
 * static methods reach through those static fields. startConnection registers an SDK listener,
 * then either reconnects to the bridge address saved in private shared preferences or starts a
 * bridge search. The listener callbacks connect, record status text and persist the connected
 * address. The light getters and setters act on the SDK's selected bridge and its cached light
 * state, doing nothing or returning defaults until a bridge is selected.
 */
package com.solritro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.connection.impl.PHBridgeInternal;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHHueParsingError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

import java.util.List;
import java.util.Map;

public class SolritroHue {
	
	/**
	 * Set by the constructor and used by every shared-preferences helper, so those helpers require
	 * the constructor to have run.
	 */
	private static Context sContext = null;
	/**
	 * Human-readable status prefixed "Connected:" or "Disconnected:". It is updated by the
	 * listener callbacks and by start/stop, and stays null until one of them runs.
	 */
	private static String sStatusText = null;
	/**
	 * Guards startConnection and stopConnection so the listener is registered once per start and
	 * unregistered once per stop. The constructor resets it to false.
	 */
	private static boolean sStartedDiscovery = false;
	private static SolritroHue sInstance = null;
	/**
	 * Set after the first IP-scan retry on error 1157 and not cleared anywhere in this class, so
	 * that retry happens at most once while the class stays loaded.
	 */
	private static boolean lastSearchWasIPScan = false;
	
	public SolritroHue(Context context) {
		sContext = context;
		sInstance = this;
		sStartedDiscovery = false;
		phHueSDK = PHHueSDK.create();
		phHueSDK.setAppName("Solritro");
		phHueSDK.setDeviceName(Build.MODEL);
	}

	/**
	 * Created in the constructor; onError may reassign it from PHHueSDK.getInstance().
	 */
	private static PHHueSDK phHueSDK;
	/**
	 * Receives SDK events once startConnection registers it. Its callbacks drive connecting,
	 * authentication, status text and address persistence.
	 */
	private static PHSDKListener listener = new PHSDKListener() {

 
		@Override
		public void onAccessPointsFound(List<PHAccessPoint> accessPoint) {
			// Null or empty search results are ignored, leaving any current connection untouched.
			if( accessPoint != null && accessPoint.size() > 0 ) {
				// Replaces the SDK's found-access-point list with this search's results.
				phHueSDK.getAccessPointsFound().clear();
	            phHueSDK.getAccessPointsFound().addAll(accessPoint);
	 
	            getUsername();
	        	PHBridge connectedBridge = phHueSDK.getSelectedBridge();
	 
	        	// Any bridge that is already selected is disconnected, with its heartbeat
	        	// disabled, before connecting to the new one.
	        	if (connectedBridge != null) {
	        		String connectedIP = connectedBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
	            	if (connectedIP != null) {   // We are already connected here:-
	                	phHueSDK.disableHeartbeat(connectedBridge);
	                	phHueSDK.disconnect(connectedBridge);
	            	}
	        	}
	            // Picks the first found access point and gives it the stored username, or a newly
	            // generated one.
	            accessPoint.get(0).setUsername(getUsername());
	            phHueSDK.connect(accessPoint.get(0));
			}
		}
	 
	    @Override
	    public void onCacheUpdated(List<Integer> arg0, PHBridge bridge) {
	    }
	 
	    @Override
	    public void onBridgeConnected(PHBridge b) {
	    	sStatusText = "Connected: Connected to bridge";
	        // Selecting the bridge is what enables the light methods, which all read
	        // getSelectedBridge. The heartbeat interval is 10000 ms, i.e. 10 seconds.
	        phHueSDK.setSelectedBridge(b);
	        phHueSDK.enableHeartbeat(b, 10000L);
	        phHueSDK.getLastHeartbeat().put( b.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis());
	        getUsername();
            // Persisting the address lets the next startConnection reconnect directly instead of
            // searching.
            setIpAddress( b.getResourceCache().getBridgeConfiguration().getIpAddress() );
	    }
	 
	    @Override
	    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
	    	sStatusText = "Disconnected: Authentication required";
	        // Begins the SDK's pushlink authentication for the access point that asked for it.
	        phHueSDK.startPushlinkAuthentication(accessPoint);
	    }
	 
	    @Override
	    public void onConnectionResumed(PHBridge bridge) {
	    	sStatusText = "Connected: Connection resumed";
	        phHueSDK.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),  System.currentTimeMillis());
	        // Drops every entry whose IP matches the resumed bridge from the disconnected list,
	        // undoing what onConnectionLost added.
	        for (int i = 0; i < phHueSDK.getDisconnectedAccessPoint().size(); i++) {
	            if (phHueSDK.getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
	            	phHueSDK.getDisconnectedAccessPoint().remove(i);
	            }
	        }
	    }
	 
	    @Override
		public void onError(int code, final String message) {
	    	Log.e("SOLRITRO", "HUE:: onError: "+code+":" + message);
	    	if( code == 46 ) {
	    		// bridge not responding
	    		sStatusText = "Disconnected: Bridge not responding";
	    	}
	    	else if( code == 1157 ){
	    		// bridge not found: retry once with an IP scan
	    		if( !lastSearchWasIPScan ) {
	    			phHueSDK = PHHueSDK.getInstance();
	    	        PHBridgeSearchManager sm = (PHBridgeSearchManager) phHueSDK.getSDKService((byte) 1);
	    	        // Retries as an IP scan, as the comment above says. The flag blocks further
	    	        // retries, so a later 1157 leaves the status unchanged.
	    	        sm.search(false, false, true);
	    	        lastSearchWasIPScan = true;
	    		}
	    	}
	    	else if( code == 1158 || code == 1 ) {
	    		// Both 1158 and 1 only update the status; no retry is attempted here.
	    		sStatusText = "Disconnected: Authentication failed";
	    	}
	    	else if( code == 22 ) {
	    		sStatusText = "Disconnected: No connection";
	            // Restarts a search with the same arguments that startConnection uses for
	            // first-time discovery.
	            PHBridgeSearchManager sm = (PHBridgeSearchManager) phHueSDK.getSDKService((byte) 1);
	            sm.search(true, true);
	    	}
	    }
	 
	    @Override
	    public void onConnectionLost(PHAccessPoint accessPoint) {
	    	sStatusText = "Disconnected: Connection lost";
	        // The contains check keeps duplicates out of the disconnected list.
	        if (!phHueSDK.getDisconnectedAccessPoint().contains(accessPoint)) {
	        	phHueSDK.getDisconnectedAccessPoint().add(accessPoint);
	        }
	    }
	 
		@Override
		public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {
			for (PHHueParsingError parsingError: parsingErrorsList) {
				Log.e("SOLRITRO", "HUE:: onParsingErrors: "+parsingError.getMessage());
			}
		}
	};
	
	/**
	 * Passed to every updateLightState call. Only onError acts: on code 1 it restarts pushlink
	 * authentication using the saved IP and username. The other callbacks do nothing.
	 */
	private static PHLightListener lightListener = new PHLightListener() {

		@Override
		public void onError(int code, String message) {
			Log.e("SOLRITRO", "    HUE:: Light error: "+code+","+message+",1");
			if( code == 1 ) {
		    	PHAccessPoint lastAccessPoint = new PHAccessPoint();
		    	lastAccessPoint.setIpAddress(getIpAddress());
		    	lastAccessPoint.setUsername(getUsername());
		    	phHueSDK.startPushlinkAuthentication(lastAccessPoint);
			}
		}

		@Override
		public void onReceivingLightDetails(PHLight arg0) {
		}

		@Override
		public void onReceivingLights(List<PHBridgeResource> arg0) {
		}

		@Override
		public void onSearchComplete() {
		}

		@Override
		public void onStateUpdate(Map<String, String> map,	List<PHHueError> errors) {
		}

		@Override
		public void onSuccess() {
		}
		
	};
	
	/**
	 * Returns the persisted username. When the key is missing or empty, a unique key is generated
	 * and committed first, so later calls return that same value until app data is cleared.
	 */
	private static String getUsername() {
		SharedPreferences pf = sContext.getSharedPreferences("HueSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs = pf.edit();
		String lastUsername= pf.getString("LastConnectedUsername","");
		if( lastUsername == null || lastUsername.equals("") ) {
			lastUsername = PHBridgeInternal.generateUniqueKey();
			prefs.putString("LastConnectedUsername",lastUsername);
			prefs.commit();
		}
		return lastUsername;
	}
	
	/**
	 * An empty string means no bridge has been saved yet; startConnection treats that as
	 * first-time use.
	 */
	private static String getIpAddress() {
		SharedPreferences pf = sContext.getSharedPreferences("HueSharedPrefs", Context.MODE_PRIVATE);
		return pf.getString("LastConnectedIP","");
	}
	
	private static void setIpAddress(String ipAddress) {
		SharedPreferences pf = sContext.getSharedPreferences("HueSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs = pf.edit();
		prefs.putString("LastConnectedIP",ipAddress);
		// commit writes synchronously, so the address is stored before the connect callback
		// returns.
		prefs.commit();
	}
 
	/**
	 * Needs phHueSDK and sContext from the constructor. Calls made while already started do
	 * nothing.
	 */
	public static void startConnection() {
		if( !sStartedDiscovery ) {
			sStatusText = "Disconnected: Started discovery";
			sStartedDiscovery = true;
			phHueSDK.getNotificationManager().registerSDKListener(listener);
			String lastUsername = getUsername();
            String lastIpAddress = getIpAddress();
            if (lastIpAddress != null && !lastIpAddress.equals("")) {
                PHAccessPoint lastAccessPoint = new PHAccessPoint();
                lastAccessPoint.setIpAddress(lastIpAddress);
                lastAccessPoint.setUsername(lastUsername);
 
                // Skips connect when the SDK already reports this access point as connected.
                if (!phHueSDK.isAccessPointConnected(lastAccessPoint)) {
                    phHueSDK.connect(lastAccessPoint);
                }
            }
            else {  //Else first time use, so search for bridges.
                PHBridgeSearchManager sm = (PHBridgeSearchManager) phHueSDK.getSDKService((byte) 1);
                sm.search(true, true);
            }
		}
	}
	
	/**
	 * Unregisters the listener and stops all heartbeats. The selected bridge is not cleared here,
	 * so the light methods keep working against the SDK's cached bridge.
	 */
	public static void stopConnection() {
		if( sStartedDiscovery ) {
			sStatusText = "Disconnected: Stopped discovery";
			sStartedDiscovery = false;
			phHueSDK.getNotificationManager().unregisterSDKListener(listener);
			phHueSDK.disableAllHeartbeat();
		}
	}
	
	/**
	 * Resolves lightId against the selected bridge's cache. A specific id is looked up in the id
	 * map and yields null if absent, while null, empty or "any" picks the first light in
	 * getAllLights. Returns null when no bridge is selected or the bridge has no lights.
	 */
	private static PHLight getLight(String lightId) {
		PHLight returnLight = null;
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
        	if( lightId != null && !lightId.equals("") && !lightId.equals("any") ) {
        		Map<String, PHLight> allLights = bridge.getResourceCache().getLights();
        		returnLight = allLights.get(lightId);
        	}
        	else {
        		List<PHLight> allLights = bridge.getResourceCache().getAllLights();
        		if( allLights.size() > 0 ) {
        			returnLight = allLights.get(0);
        		}
        	}
    	}
    	return returnLight;
	}

	/**
	 * True only when a bridge is selected and getLight resolves. With "any", for example, the
	 * result is true whenever the bridge has at least one light.
	 */
	public static boolean isConnected(String lightId) {
		boolean returnValue = false;
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
        		returnValue = true;
        	}
    	}
    	return returnValue;
	}
	
	public static String getStatusText() {
		return sStatusText;
	}

	/**
	 * Returns an empty array, not null, when no bridge is selected. Ids follow the order of the
	 * cache's getAllLights list.
	 */
	public static String[] getLightIds() {
		String[] returnArray = new String[0];
        PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
	        List<PHLight> allLights = bridge.getResourceCache().getAllLights();
	        returnArray = new String[allLights.size()];
	        int iLoop = 0;
	        int iSize = allLights.size();
	        for( iLoop = 0; iLoop < iSize; iLoop++ ) {
	        	returnArray[iLoop] = allLights.get(iLoop).getIdentifier();
	        }
    	}
        return returnArray;
    }
    
	public static void setLightOn(String lightId, boolean bIsOn) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
                // Builds a fresh state that copies the last known saturation, brightness and hue
                // and forces hue/saturation color mode, so switching on or off keeps the light's
                // color.
                PHLightState lightState = new PHLightState();
                lightState.setSaturation(returnLight.getLastKnownLightState().getSaturation());
                lightState.setBrightness(returnLight.getLastKnownLightState().getBrightness());
                lightState.setHue(returnLight.getLastKnownLightState().getHue());
                lightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
            	
            	lightState.setOn( bIsOn );
            	
                bridge.updateLightState(returnLight, lightState, lightListener);
        	}
    	}
    }
    
    /**
     * Reads only the last known state in the SDK cache. Returns false when no bridge is selected
     * or the light is not found.
     */
    public static boolean isLightOn(String lightId){
    	boolean isOn = false;
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
            	PHLightState lightState = returnLight.getLastKnownLightState();
            	isOn = lightState.isOn();
        	}
    	}
    	return isOn;
    }
    
	public static void setLightValues(String lightId, int iSaturation, int iBrightness, int iHue) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
                PHLightState lightState = returnLight.getLastKnownLightState();
            	
                // Saturation and brightness are clamped to 0..254 and hue to 0..65535. For
                // example, brightness 300 becomes 254 and hue -5 becomes 0.
                if( iSaturation < 0 ) {
                	iSaturation = 0;
                }
                if( iSaturation > 254 ) {
                	iSaturation = 254;
                }
            	lightState.setSaturation(iSaturation);
            	if( iBrightness < 0 ) {
            		iBrightness = 0;
            	}
                if( iBrightness > 254 ) {
                	iBrightness = 254;
                }
            	lightState.setBrightness(iBrightness);
            	if( iHue < 0 ) {
            		iHue = 0;
            	}
            	if( iHue > 65535 ) {
            		iHue = 65535;
            	}
            	lightState.setHue(iHue);
                lightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
            	// Setting values always switches the light on as well.
            	lightState.setOn( true );
            	
                bridge.updateLightState(returnLight, lightState, lightListener);
        	}
    	}
    }
    
	public static void setLightSaturation(String lightId, int iSaturation) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
                // Only saturation comes from the caller. Brightness and hue are copied from the
                // last known state so they stay as they were, and the light is switched on.
                PHLightState lightState = new PHLightState();
            	
                if( iSaturation < 0 ) {
                	iSaturation = 0;
                }
                if( iSaturation > 254 ) {
                	iSaturation = 254;
                }
            	lightState.setSaturation(iSaturation);
            	lightState.setBrightness(returnLight.getLastKnownLightState().getBrightness());
            	lightState.setHue(returnLight.getLastKnownLightState().getHue());
                lightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
            	lightState.setOn( true );
            	
                bridge.updateLightState(returnLight, lightState, lightListener);
        	}
    	}
    }
    
	/**
	 * Returns 0 when no bridge or light is found, which cannot be told apart from a real
	 * saturation of 0.
	 */
	public static int getLightSaturation(String lightId) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
        		PHLightState lightState = returnLight.getLastKnownLightState();
        		return lightState.getSaturation();
        	}
    	}
    	return 0;
    }

	public static void setLightBrightness(String lightId, int iBrightness) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
                // Same pattern as setLightSaturation, but the caller supplies brightness, clamped
                // to 0..254.
                PHLightState lightState = new PHLightState();
            	
                if( iBrightness < 0 ) {
                	iBrightness = 0;
                }
                if( iBrightness > 254 ) {
                	iBrightness = 254;
                }
            	lightState.setBrightness(iBrightness);
            	lightState.setSaturation(returnLight.getLastKnownLightState().getSaturation());
            	lightState.setHue(returnLight.getLastKnownLightState().getHue());
                lightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
            	lightState.setOn( true );
            	
                bridge.updateLightState(returnLight, lightState, lightListener);
        	}
    	}
    }
    
	/**
	 * Returns 0 when no bridge or light is found.
	 */
	public static int getLightBrightness(String lightId) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
        		PHLightState lightState = returnLight.getLastKnownLightState();
        		return lightState.getBrightness();
        	}
    	}
    	return 0;
    }

	public static void setLightHue(String lightId, int iHue) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
                // Hue is clamped to 0..65535, for example 70000 becomes 65535; saturation and
                // brightness keep their last known values.
                PHLightState lightState = new PHLightState();
            	
                if( iHue < 0 ) {
                	iHue = 0;
                }
                if( iHue > 65535 ) {
                	iHue = 65535;
                }
            	lightState.setHue(iHue);
            	lightState.setSaturation(returnLight.getLastKnownLightState().getSaturation());
            	lightState.setBrightness(returnLight.getLastKnownLightState().getBrightness());
                lightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_HUE_SATURATION);
            	lightState.setOn( true );
            	
                bridge.updateLightState(returnLight, lightState, lightListener);
        	}
    	}
    }
    
	/**
	 * Returns 0 when no bridge or light is found, which matches a real hue of 0.
	 */
	public static int getLightHue(String lightId) {
    	PHBridge bridge = phHueSDK.getSelectedBridge();
    	if( bridge != null ) {
    		PHLight returnLight = getLight(lightId);
        	if( returnLight != null ) {
        		PHLightState lightState = returnLight.getLastKnownLightState();
        		return lightState.getHue();
        	}
    	}
    	return 0;
    }

}
