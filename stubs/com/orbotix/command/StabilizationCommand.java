/* Stand-in for the Sphero SDK's stabilization command: stabilization on or off. */
package com.orbotix.command;

public class StabilizationCommand {
	public final boolean on;

	public StabilizationCommand(boolean on) {
		this.on = on;
	}
}
