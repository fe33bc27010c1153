/* Stand-in for the Sphero SDK's streamed sensor message, pushed by a run or test (Robot.push). */
package com.orbotix.async;

import com.orbotix.common.internal.AsyncMessage;
import com.orbotix.common.sensor.DeviceSensorsData;

import java.util.Arrays;
import java.util.List;

public class DeviceSensorAsyncMessage extends AsyncMessage {
	private final List<DeviceSensorsData> data;

	public DeviceSensorAsyncMessage(DeviceSensorsData... samples) {
		data = Arrays.asList(samples);
	}

	public List<DeviceSensorsData> getAsyncData() {
		return data;
	}
}
