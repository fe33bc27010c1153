/*
 * Stand-in for the Philips Hue SDK's notification manager: the registered SDK listeners, each
 * told of every SDK event at once, on the calling thread.
 */
package com.philips.lighting.hue.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PHNotificationManager {
	private final List<PHSDKListener> listeners = new ArrayList<>();

	public void registerSDKListener(PHSDKListener listener) {
		listeners.add(listener);
	}

	public void unregisterSDKListener(PHSDKListener listener) {
		listeners.remove(listener);
	}

	void tell(Consumer<PHSDKListener> event) {
		for (PHSDKListener listener : listeners) {
			event.accept(listener);
		}
	}
}
