/* Stand-in for the Sphero SDK's discovery listener: told the robots on the air. */
package com.orbotix.common;

import java.util.List;

public interface DiscoveryAgentEventListener {
	void handleRobotsAvailable(List<Robot> robots);
}
