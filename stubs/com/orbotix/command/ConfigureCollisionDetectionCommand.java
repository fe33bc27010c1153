/*
 * Stand-in for the Sphero SDK's collision detection command: method (1 on, 0 off), X threshold,
 * X speed threshold, Y threshold, Y speed threshold and dead time (hundredths of a second).
 */
package com.orbotix.command;

public class ConfigureCollisionDetectionCommand {
	public final int[] settings;

	public ConfigureCollisionDetectionCommand(int method, int xThreshold, int xSpeedThreshold,
			int yThreshold, int ySpeedThreshold, int deadTime) {
		settings = new int[] { method, xThreshold, xSpeedThreshold, yThreshold, ySpeedThreshold, deadTime };
	}
}
