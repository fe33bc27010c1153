/*
 * Stand-in for the Sphero SDK's discovery agent, the part DiscoveryAgentClassic and
 * DiscoveryAgentLE share. There is no radio: which robots are on the air is a setting of each agent
 * (their static setRobotsOnAir, none by default). startDiscovery reports them to the discovery
 * listeners; connect reports Connecting, then Online, or FailedConnect when the robot is no longer
 * on the air; a connected robot taken off the air, or disconnected, reports Disconnected.
 * Everything is delivered synchronously.
 */
package com.orbotix.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DiscoveryAgent {
	private final List<DiscoveryAgentEventListener> discoveryListeners = new ArrayList<>();
	private final List<RobotChangedStateListener> stateListeners = new ArrayList<>();
	private List<Robot> onAir = new ArrayList<>();
	private int maxConnectedRobots;
	private boolean discovering;

	protected void setOnAir(Robot... robots) {
		List<Robot> before = onAir;
		onAir = Arrays.asList(robots);
		for (Robot r : before) if (r.connected && !onAir.contains(r)) r.disconnect();
	}

	public void addDiscoveryListener(DiscoveryAgentEventListener listener) {
		discoveryListeners.add(listener);
	}

	public void removeDiscoveryListener(DiscoveryAgentEventListener listener) {
		discoveryListeners.remove(listener);
	}

	public void addRobotStateListener(RobotChangedStateListener listener) {
		stateListeners.add(listener);
	}

	public void removeRobotStateListener(RobotChangedStateListener listener) {
		stateListeners.remove(listener);
	}

	public void setMaxConnectedRobots(int max) {
		maxConnectedRobots = max;
	}

	public boolean isDiscovering() {
		return discovering;
	}

	/**
	 * Never throws and ignores the context here, where the SDK's agent throws DiscoveryException
	 * when discovery cannot start, for example with Bluetooth off; robots are also reported at
	 * once rather than as the radio finds them.
	 */
	public void startDiscovery(Context context) throws DiscoveryException {
		discovering = true;
		if (!onAir.isEmpty()) for (DiscoveryAgentEventListener l : discoveryListeners) l.handleRobotsAvailable(onAir);
	}

	public void stopDiscovery() {
		discovering = false;
	}

	public void connect(Robot robot) {
		report(robot, RobotChangedStateListener.RobotChangedStateNotificationType.Connecting);
		if (!onAir.contains(robot)) {
			report(robot, RobotChangedStateListener.RobotChangedStateNotificationType.FailedConnect);
			return;
		}
		robot.agent = this;
		robot.connected = true;
		report(robot, RobotChangedStateListener.RobotChangedStateNotificationType.Online);
	}

	void report(Robot robot, RobotChangedStateListener.RobotChangedStateNotificationType type) {
		for (RobotChangedStateListener l : stateListeners) l.handleRobotChangedState(robot, type);
	}
}
