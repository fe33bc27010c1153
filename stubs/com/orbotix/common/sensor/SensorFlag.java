/* Stand-in for the Sphero SDK's sensor flags: one bit of the streaming mask each. */
package com.orbotix.common.sensor;

public enum SensorFlag {
	LOCATOR, QUATERNION, ACCELEROMETER_NORMALIZED, ATTITUDE, GYRO_NORMALIZED, VELOCITY;

	public long longValue() {
		// Bits here follow the declaration order, not the device's streaming mask bits the SDK's
		// flags carry.
		return 1L << ordinal();
	}
}
