/*
 * Stand-in for the DeviceControllerListener of Parrot's Rolling Spider piloting sample: what a
 * connected mini-drone reports.
 */
package com.parrot.rollingspiderpiloting;

import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;

public interface DeviceControllerListener {
	void onDisconnect();

	void onUpdateBattery(byte percent);

	void onFlyingStateChanged(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM state);
}
