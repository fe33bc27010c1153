/* Stand-in for the Sphero SDK's versioning response: the version a robot reports. */
package com.orbotix.command;

import com.orbotix.common.internal.DeviceResponse;

public class VersioningResponse extends DeviceResponse {
	private final String version;

	public VersioningResponse(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
