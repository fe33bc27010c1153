/*
 * Stand-in device: Hue bridges on this machine's network, in this process (no sockets), not part
 * of the SDK's API. What only the physical world decides is set by a run or test with plain
 * calls: which bridges are on the air at which address (127.0.0.x), whether a UPnP or portal
 * search finds them or only an IP scan, which lights they have, the press of the link button (or
 * its time running out) and a username removed from the bridge. Nothing is on the air until a run adds a bridge. A bridge
 * keeps the usernames it knows and each light's state as the requests it receives set them.
 */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.model.PHLightState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HueBridgeDevice {
	private static final Map<String, HueBridgeDevice> bridges = new LinkedHashMap<>();

	private final String ip;
	private boolean onAir = true;
	private boolean announced = true;
	final Set<String> usernames = new HashSet<>();
	final Map<String, PHLightState> lights = new LinkedHashMap<>();
	PHAccessPoint pushlink;

	private HueBridgeDevice(String ip) {
		this.ip = ip;
	}

	/** No bridge on the air any more. */
	public static void reset() {
		bridges.clear();
	}

	/** A bridge switched on at ip (127.0.0.x), knowing no username and with no light yet. */
	public static HueBridgeDevice add(String ip) {
		HueBridgeDevice bridge = new HueBridgeDevice(ip);
		bridges.put(ip, bridge);
		return bridge;
	}

	/** Adds a light, off and at hue, saturation and brightness 0. */
	public HueBridgeDevice light(String id) {
		PHLightState state = new PHLightState();
		state.setOn(false);
		state.setHue(0);
		state.setSaturation(0);
		state.setBrightness(0);
		lights.put(id, state);
		return this;
	}

	/** false: neither UPnP nor the portal finds this bridge, only an IP scan does. */
	public HueBridgeDevice announced(boolean announced) {
		this.announced = announced;
		return this;
	}

	/** The bridge goes off or back on the air; a heartbeat on it notices. */
	public void setOnAir(boolean onAir) {
		this.onAir = onAir;
		PHHueSDK.getInstance().heartbeat(ip, onAir);
	}

	/** The user presses the link button: a waiting pushlink gets its username known and connects. */
	public void pressButton() {
		PHAccessPoint accessPoint = pushlink;
		if (accessPoint != null) {
			pushlink = null;
			usernames.add(accessPoint.getUsername());
			PHHueSDK.getInstance().connect(accessPoint);
		}
	}

	/** Nobody presses the link button in time: a waiting pushlink fails with error 1158. */
	public void pushlinkTimesOut() {
		if (pushlink != null) {
			pushlink = null;
			PHHueSDK.getInstance().getNotificationManager().tell(l -> l.onError(1158, "Pushlink authentication failed"));
		}
	}

	/** The username is removed from the bridge (as another app can); its requests get error 1. */
	public void forget(String username) {
		usernames.remove(username);
	}

	/** The bridge on the air at ip, or null when none answers there. */
	public static HueBridgeDevice at(String ip) {
		HueBridgeDevice bridge = bridges.get(ip);
		return bridge != null && bridge.onAir ? bridge : null;
	}

	static List<PHAccessPoint> answering(boolean upnpOrPortal, boolean ipScan) {
		List<PHAccessPoint> found = new ArrayList<>();
		for (HueBridgeDevice bridge : bridges.values()) {
			if (bridge.onAir && (ipScan || (upnpOrPortal && bridge.announced))) {
				PHAccessPoint accessPoint = new PHAccessPoint();
				accessPoint.setIpAddress(bridge.ip);
				found.add(accessPoint);
			}
		}
		return found;
	}

	/** Applies the fields set in state to the light, for a username it knows, else error 1. */
	public void updateLightState(String username, String lightId, PHLightState state, PHLightListener listener) {
		if (!usernames.contains(username)) {
			listener.onError(1, "unauthorized user");
		} else {
			lights.get(lightId).apply(state);
			listener.onSuccess();
		}
	}
}
