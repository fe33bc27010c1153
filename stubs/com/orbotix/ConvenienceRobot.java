/*
 * Stand-in for the Sphero SDK's ConvenienceRobot: the driving and command calls SolritroSphero makes
 * on a connected robot. Each call sets the state of the stand-in device (the Robot it wraps).
 */
package com.orbotix;

import com.orbotix.command.ConfigureCollisionDetectionCommand;
import com.orbotix.command.GetOdometerCommand;
import com.orbotix.command.GetOdometerResponse;
import com.orbotix.command.StabilizationCommand;
import com.orbotix.common.ResponseListener;
import com.orbotix.common.Robot;
import com.orbotix.subsystem.SensorControl;

public class ConvenienceRobot {
	protected final Robot robot;

	public ConvenienceRobot(Robot robot) {
		this.robot = robot;
	}

	public void setLed(float red, float green, float blue) {
		robot.red = red;
		robot.green = green;
		robot.blue = blue;
	}

	public void setBackLedBrightness(float brightness) {
		robot.backLed = brightness;
	}

	public void drive(float heading, float speed) {
		robot.heading = heading;
		robot.speed = speed;
	}

	public void stop() {
		robot.speed = 0;
	}

	public void rotate(float heading) {
		robot.heading = heading;
	}

	/** Ending calibration makes the robot's present heading its new 0. */
	public void calibrating(boolean on) {
		robot.calibrating = on;
		if (!on) robot.heading = 0;
	}

	/** The robot answers with its odometer, in centimetres. */
	public void sendCommand(GetOdometerCommand command) {
		robot.respond(new GetOdometerResponse(robot.odometer));
	}

	public void sendCommand(StabilizationCommand command) {
		// No StabilizationResponse comes back here, unlike a real robot, which answers this
		// command with one.
		robot.stabilization = command.on;
	}

	public void sendCommand(ConfigureCollisionDetectionCommand command) {
		robot.collision = command.settings;
	}

	public void enableSensors(long mask, SensorControl.StreamingRate rate) {
		robot.sensorMask = mask;
		robot.streamingRate = rate;
	}

	public void disableSensors() {
		robot.sensorMask = 0;
	}

	public void addResponseListener(ResponseListener listener) {
		robot.addResponseListener(listener);
	}

	public void removeResponseListener(ResponseListener listener) {
		robot.removeResponseListener(listener);
	}

	public void disconnect() {
		robot.disconnect();
	}
}
