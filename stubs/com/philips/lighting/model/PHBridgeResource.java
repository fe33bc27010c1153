/*
 * Stand-in for the Philips Hue SDK's bridge resource: something a bridge holds, by its id.
 */
package com.philips.lighting.model;

public class PHBridgeResource {
	private final String identifier;

	public PHBridgeResource(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
