/*
 * Stand-in for the Philips Hue SDK's connected bridge: its resource cache (the lights), its
 * configuration (the address) and the light requests, sent to the HueBridgeDevice stand-in with
 * the username it was connected with.
 */
package com.philips.lighting.model;

import com.philips.lighting.hue.listener.PHLightListener;
import com.philips.lighting.hue.sdk.HueBridgeDevice;
import com.philips.lighting.hue.sdk.PHAccessPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PHBridge {
	private final PHAccessPoint accessPoint;
	private final ResourceCache cache = new ResourceCache();
	private final Configuration configuration = new Configuration();

	/** lights: the state the bridge holds for each light id. */
	public PHBridge(PHAccessPoint accessPoint, Map<String, PHLightState> lights) {
		this.accessPoint = accessPoint;
		for (Map.Entry<String, PHLightState> light : lights.entrySet()) {
			cache.lights.put(light.getKey(), new PHLight(light.getKey(), light.getValue()));
		}
	}

	public PHAccessPoint getAccessPoint() {
		return accessPoint;
	}

	public ResourceCache getResourceCache() {
		return cache;
	}

	/** Error 46 when the bridge no longer answers. */
	public void updateLightState(PHLight light, PHLightState state, PHLightListener listener) {
		HueBridgeDevice device = HueBridgeDevice.at(accessPoint.getIpAddress());
		if (device == null) {
			listener.onError(46, "Bridge not responding");
		} else {
			device.updateLightState(accessPoint.getUsername(), light.getIdentifier(), state, listener);
		}
	}

	public class ResourceCache {
		private final Map<String, PHLight> lights = new LinkedHashMap<>();

		public Map<String, PHLight> getLights() {
			return lights;
		}

		public List<PHLight> getAllLights() {
			return new ArrayList<>(lights.values());
		}

		public Configuration getBridgeConfiguration() {
			return configuration;
		}
	}

	public class Configuration {
		public String getIpAddress() {
			return accessPoint.getIpAddress();
		}
	}
}
