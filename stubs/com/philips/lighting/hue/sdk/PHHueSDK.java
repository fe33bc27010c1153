/*
 * Stand-in for the Philips Hue SDK's entry point. No networking: the bridges are HueBridgeDevice
 * stand-ins in this process, and every callback but a search's answer reaches the registered
 * listeners at once, on the calling thread. Found and disconnected access points and heartbeats are plain bookkeeping.
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PHHueSDK {
	private static PHHueSDK instance;

	private final PHNotificationManager notificationManager = new PHNotificationManager();
	private final PHBridgeSearchManager searchManager = new PHBridgeSearchManager();
	private final List<PHAccessPoint> accessPointsFound = new ArrayList<>();
	private final List<PHAccessPoint> disconnectedAccessPoints = new ArrayList<>();
	private final Map<String, Long> lastHeartbeat = new HashMap<>();
	private final Map<String, PHBridge> heartbeats = new HashMap<>();
	private final Map<String, PHBridge> connected = new HashMap<>();
	private PHBridge selectedBridge;
	private String appName;
	private String deviceName;

	/** The one instance, made on first use. */
	public static PHHueSDK create() {
		if (instance == null) {
			instance = new PHHueSDK();
		}
		return instance;
	}

	public static PHHueSDK getInstance() {
		return create();
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public PHNotificationManager getNotificationManager() {
		return notificationManager;
	}

	/** Service 1, the bridge search, is the only one here. */
	public Object getSDKService(byte service) {
		return searchManager;
	}

	public List<PHAccessPoint> getAccessPointsFound() {
		return accessPointsFound;
	}

	public List<PHAccessPoint> getDisconnectedAccessPoint() {
		return disconnectedAccessPoints;
	}

	/**
	 * Nothing here fills this map, unlike the SDK, which records each bridge's last heartbeat time
	 * in it.
	 */
	public Map<String, Long> getLastHeartbeat() {
		return lastHeartbeat;
	}

	public PHBridge getSelectedBridge() {
		return selectedBridge;
	}

	public void setSelectedBridge(PHBridge bridge) {
		selectedBridge = bridge;
	}

	/**
	 * No bridge answering at the address gives error 46; a username the bridge does not know,
	 * onAuthenticationRequired; else onBridgeConnected with the bridge's lights.
	 */
	public void connect(PHAccessPoint accessPoint) {
		HueBridgeDevice device = HueBridgeDevice.at(accessPoint.getIpAddress());
		if (device == null) {
			notificationManager.tell(l -> l.onError(46, "Bridge not responding"));
		} else if (!device.usernames.contains(accessPoint.getUsername())) {
			notificationManager.tell(l -> l.onAuthenticationRequired(accessPoint));
		} else {
			PHBridge bridge = new PHBridge(accessPoint, device.lights);
			connected.put(accessPoint.getIpAddress(), bridge);
			notificationManager.tell(l -> l.onBridgeConnected(bridge));
		}
	}

	public void disconnect(PHBridge bridge) {
		connected.remove(bridge.getAccessPoint().getIpAddress());
	}

	public boolean isAccessPointConnected(PHAccessPoint accessPoint) {
		return connected.containsKey(accessPoint.getIpAddress());
	}

	/**
	 * Asks the bridge to create the username once its link button is pressed
	 * (HueBridgeDevice.pressButton), which then connects.
	 */
	public void startPushlinkAuthentication(PHAccessPoint accessPoint) {
		HueBridgeDevice device = HueBridgeDevice.at(accessPoint.getIpAddress());
		if (device == null) {
			notificationManager.tell(l -> l.onError(46, "Bridge not responding"));
		} else {
			device.pushlink = accessPoint;
		}
	}

	/**
	 * intervalMillis is ignored and nothing polls the bridge. The SDK's heartbeat queries the
	 * bridge every interval and reports cache updates, but here only HueBridgeDevice.setOnAir sets
	 * one off.
	 */
	public void enableHeartbeat(PHBridge bridge, long intervalMillis) {
		heartbeats.put(bridge.getAccessPoint().getIpAddress(), bridge);
	}

	public void disableHeartbeat(PHBridge bridge) {
		heartbeats.remove(bridge.getAccessPoint().getIpAddress());
	}

	public void disableAllHeartbeat() {
		heartbeats.clear();
	}

	/** What a heartbeat on the bridge at ip sees when it goes off or back on the air. */
	void heartbeat(String ip, boolean onAir) {
		PHBridge bridge = heartbeats.get(ip);
		if (bridge != null && onAir) {
			notificationManager.tell(l -> l.onConnectionResumed(bridge));
		} else if (bridge != null) {
			notificationManager.tell(l -> l.onConnectionLost(bridge.getAccessPoint()));
		}
	}
}
