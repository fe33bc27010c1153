/* Stand-in for the Sphero SDK's Bluetooth LE discovery agent (Ollie); see DiscoveryAgent. */
package com.orbotix.le;

import com.orbotix.common.DiscoveryAgent;

public class DiscoveryAgentLE extends DiscoveryAgent {
	private static final DiscoveryAgentLE sInstance = new DiscoveryAgentLE();

	public static DiscoveryAgentLE getInstance() {
		return sInstance;
	}

	/** Setting: the LE robots on the air (none by default). */
	public static void setRobotsOnAir(RobotLE... robots) {
		sInstance.setOnAir(robots);
	}
}
