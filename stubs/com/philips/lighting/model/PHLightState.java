/*
 * Stand-in for the Philips Hue SDK's light state. A field left null was not set, and a bridge
 * applies only the fields that were set.
 */
package com.philips.lighting.model;

/**
 * Only five fields, while the SDK's light state also has xy color, color temperature, alert,
 * effect and transition time.
 */
public class PHLightState {
	private Boolean on;
	private Integer hue;
	private Integer saturation;
	private Integer brightness;
	private PHLight.PHLightColorMode colorMode;

	public Boolean isOn() {
		return on;
	}

	public void setOn(Boolean on) {
		this.on = on;
	}

	public Integer getHue() {
		return hue;
	}

	public void setHue(Integer hue) {
		this.hue = hue;
	}

	public Integer getSaturation() {
		return saturation;
	}

	public void setSaturation(Integer saturation) {
		this.saturation = saturation;
	}

	public Integer getBrightness() {
		return brightness;
	}

	public void setBrightness(Integer brightness) {
		this.brightness = brightness;
	}

	public void setColorMode(PHLight.PHLightColorMode colorMode) {
		this.colorMode = colorMode;
	}

	/** Copies the fields set in state onto this one. */
	public PHLightState apply(PHLightState state) {
		if (state.on != null) on = state.on;
		if (state.hue != null) hue = state.hue;
		if (state.saturation != null) saturation = state.saturation;
		if (state.brightness != null) brightness = state.brightness;
		if (state.colorMode != null) colorMode = state.colorMode;
		return this;
	}
}
