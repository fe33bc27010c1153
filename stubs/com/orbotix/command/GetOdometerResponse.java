/* Stand-in for the Sphero SDK's odometer response: the robot's odometer in centimetres. */
package com.orbotix.command;

import com.orbotix.common.internal.DeviceResponse;

public class GetOdometerResponse extends DeviceResponse {
	private final long distance;

	public GetOdometerResponse(long distanceInCentimeters) {
		distance = distanceInCentimeters;
	}

	public long getDistanceInCentimeters() {
		return distance;
	}
}
