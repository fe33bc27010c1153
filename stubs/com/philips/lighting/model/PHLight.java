/*
 * Stand-in for the Philips Hue SDK's light. Its last known state is what the bridge holds for it
 * (the bridge being in this process), handed out as a copy.
 */
package com.philips.lighting.model;

public class PHLight extends PHBridgeResource {
	public enum PHLightColorMode {
		COLORMODE_HUE_SATURATION
	}

	private final PHLightState held;

	public PHLight(String identifier, PHLightState held) {
		super(identifier);
		this.held = held;
	}

	public PHLightState getLastKnownLightState() {
		return new PHLightState().apply(held);
	}
}
