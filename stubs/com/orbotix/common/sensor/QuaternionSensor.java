/* Stand-in for the Sphero SDK's QuaternionSensor: the robot's orientation. */
package com.orbotix.common.sensor;

public class QuaternionSensor {
	public final float q0, q1, q2, q3;

	public QuaternionSensor(float q0, float q1, float q2, float q3) {
		this.q0 = q0;
		this.q1 = q1;
		this.q2 = q2;
		this.q3 = q3;
	}
}
