/* Stand-in for the Sphero SDK's robot state listener and its notification types. */
package com.orbotix.common;

public interface RobotChangedStateListener {
	/**
	 * Only four types here, where the SDK's enum also has Connected and Offline.
	 */
	enum RobotChangedStateNotificationType { Connecting, Online, FailedConnect, Disconnected }

	void handleRobotChangedState(Robot robot, RobotChangedStateNotificationType type);
}
