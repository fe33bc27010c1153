/* Stand-in for the Sphero SDK's Acceleration: X, Y and Z. */
package com.orbotix.common.sensor;

public class Acceleration {
	public final double x, y, z;

	public Acceleration(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
