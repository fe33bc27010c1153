/*
 * Stand-in for the Philips Hue SDK's internal bridge helper: only its key (username) generator.
 */
package com.philips.lighting.hue.sdk.connection.impl;

import java.util.UUID;

public class PHBridgeInternal {
	public static String generateUniqueKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
