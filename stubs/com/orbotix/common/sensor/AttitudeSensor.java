/* Stand-in for the Sphero SDK's AttitudeSensor: pitch, roll and yaw. */
package com.orbotix.common.sensor;

public class AttitudeSensor {
	public final float pitch, roll, yaw;

	public AttitudeSensor(float pitch, float roll, float yaw) {
		this.pitch = pitch;
		this.roll = roll;
		this.yaw = yaw;
	}
}
