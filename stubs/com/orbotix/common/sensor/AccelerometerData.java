/* Stand-in for the Sphero SDK's AccelerometerData: the filtered acceleration. */
package com.orbotix.common.sensor;

public class AccelerometerData {
	private final Acceleration filtered;

	public AccelerometerData(Acceleration filtered) {
		this.filtered = filtered;
	}

	public Acceleration getFilteredAcceleration() {
		return filtered;
	}
}
