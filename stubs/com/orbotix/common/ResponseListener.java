/* Stand-in for the Sphero SDK's ResponseListener: a robot's responses and async messages. */
package com.orbotix.common;

import com.orbotix.common.internal.AsyncMessage;
import com.orbotix.common.internal.DeviceResponse;

public interface ResponseListener {
	void handleResponse(DeviceResponse response, Robot robot);

	void handleStringResponse(String text, Robot robot);

	void handleAsyncMessage(AsyncMessage message, Robot robot);
}
