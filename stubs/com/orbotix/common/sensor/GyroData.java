/* Stand-in for the Sphero SDK's GyroData: the filtered rotation rate. */
package com.orbotix.common.sensor;

public class GyroData {
	private final ThreeAxisSensor rotationRateFiltered;

	public GyroData(ThreeAxisSensor rotationRateFiltered) {
		this.rotationRateFiltered = rotationRateFiltered;
	}

	public ThreeAxisSensor getRotationRateFiltered() {
		return rotationRateFiltered;
	}
}
