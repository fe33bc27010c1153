/* Stand-in for the Sphero SDK's Sphero: a ConvenienceRobot for a classic (Bluetooth) robot. */
package com.orbotix;

import com.orbotix.common.Robot;

public class Sphero extends ConvenienceRobot {
	public Sphero(Robot robot) {
		super(robot);
	}
}
