/* Stand-in for the Sphero SDK's DeviceSensorsData: one streamed sample of the robot's sensors. */
package com.orbotix.common.sensor;

public class DeviceSensorsData {
	private final AccelerometerData accelerometer;
	private final AttitudeSensor attitude;
	private final LocatorData locator;
	private final QuaternionSensor quaternion;
	private final GyroData gyro;

	public DeviceSensorsData(AccelerometerData accelerometer, AttitudeSensor attitude, LocatorData locator,
			QuaternionSensor quaternion, GyroData gyro) {
		this.accelerometer = accelerometer;
		this.attitude = attitude;
		this.locator = locator;
		this.quaternion = quaternion;
		this.gyro = gyro;
	}

	public AccelerometerData getAccelerometerData() {
		return accelerometer;
	}

	public AttitudeSensor getAttitudeData() {
		return attitude;
	}

	public LocatorData getLocatorData() {
		return locator;
	}

	public QuaternionSensor getQuaternion() {
		return quaternion;
	}

	public GyroData getGyroData() {
		return gyro;
	}
}
