/* Stand-in for the Sphero SDK's Ollie: a ConvenienceRobot for a Bluetooth LE robot. */
package com.orbotix;

import com.orbotix.common.Robot;

public class Ollie extends ConvenienceRobot {
	public Ollie(Robot robot) {
		super(robot);
	}
}
