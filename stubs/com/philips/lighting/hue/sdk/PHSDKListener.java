/*
 * Stand-in for the Philips Hue SDK's listener of searches, connections and errors.
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

public interface PHSDKListener {
	void onAccessPointsFound(List<PHAccessPoint> accessPoints);

	void onCacheUpdated(List<Integer> updates, PHBridge bridge);

	void onBridgeConnected(PHBridge bridge);

	void onAuthenticationRequired(PHAccessPoint accessPoint);

	void onConnectionResumed(PHBridge bridge);

	void onError(int code, String message);

	void onConnectionLost(PHAccessPoint accessPoint);

	void onParsingErrors(List<PHHueParsingError> parsingErrors);
}
