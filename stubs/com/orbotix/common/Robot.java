/*
 * Stand-in for the Sphero SDK's Robot. There is no radio: this object itself is the robot (the
 * device). It keeps what it was sent (the public fields below, readable by a test) and answers
 * through the SDK's own listeners, synchronously. What only the physical world changes comes from
 * a run or test: it sets the odometer, and push() hands a sensor sample or collision
 * (DeviceSensorAsyncMessage, CollisionDetectedAsyncData) to the response listeners.
 */
package com.orbotix.common;

import com.orbotix.common.internal.AsyncMessage;
import com.orbotix.common.internal.DeviceResponse;
import com.orbotix.subsystem.SensorControl;

import java.util.ArrayList;
import java.util.List;

public abstract class Robot {
	// What the robot was sent: LED colour (0..1), back LED, heading and speed, calibration,
	// stabilization, collision settings (method, X, X speed, Y, Y speed, dead time) and streaming.
	public float red, green, blue, backLed, heading, speed;
	public boolean calibrating, stabilization;
	public int[] collision;
	public long sensorMask;
	public SensorControl.StreamingRate streamingRate;

	/** The physical world's: distance rolled, in centimetres. */
	public long odometer;

	private final List<ResponseListener> responseListeners = new ArrayList<>();
	DiscoveryAgent agent;
	boolean connected;

	public boolean isConnected() {
		return connected;
	}

	/** Drops the link; the agent that connected it reports Disconnected. */
	public void disconnect() {
		connected = false;
		agent.report(this, RobotChangedStateListener.RobotChangedStateNotificationType.Disconnected);
	}

	public void addResponseListener(ResponseListener listener) {
		responseListeners.add(listener);
	}

	public void removeResponseListener(ResponseListener listener) {
		responseListeners.remove(listener);
	}

	public void respond(DeviceResponse response) {
		for (ResponseListener l : responseListeners) l.handleResponse(response, this);
	}

	/** The physical world's: a sensor sample or a collision, sent as the robot's async message. */
	public void push(AsyncMessage message) {
		for (ResponseListener l : responseListeners) l.handleAsyncMessage(message, this);
	}
}
