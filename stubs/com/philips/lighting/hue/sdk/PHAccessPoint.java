/*
 * Stand-in for the Philips Hue SDK's access point: a bridge's address and the username to
 * connect with.
 */
package com.philips.lighting.hue.sdk;

public class PHAccessPoint {
	private String ipAddress;
	private String username;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
