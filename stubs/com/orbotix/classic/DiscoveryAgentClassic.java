/* Stand-in for the Sphero SDK's Bluetooth classic discovery agent (Sphero); see DiscoveryAgent. */
package com.orbotix.classic;

import com.orbotix.common.DiscoveryAgent;

public class DiscoveryAgentClassic extends DiscoveryAgent {
	private static final DiscoveryAgentClassic sInstance = new DiscoveryAgentClassic();

	public static DiscoveryAgentClassic getInstance() {
		return sInstance;
	}

	/** Setting: the classic robots on the air (none by default). */
	public static void setRobotsOnAir(RobotClassic... robots) {
		sInstance.setOnAir(robots);
	}
}
