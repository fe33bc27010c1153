/* Stand-in for the Sphero SDK's ThreeAxisSensor: X, Y and Z. */
package com.orbotix.common.sensor;

public class ThreeAxisSensor {
	public final float x, y, z;

	public ThreeAxisSensor(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
