/*
 * Stand-in for the Philips Hue SDK's bridge search: asks the HueBridgeDevice stand-ins on this
 * machine. As with the SDK's own search, the answer comes later (posted to the main thread), not
 * from inside search(): bridges found are reported by onAccessPointsFound, none by error 1157.
 */
package com.philips.lighting.hue.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class PHBridgeSearchManager {
	public void search(boolean upnp, boolean portal) {
		search(upnp, portal, false);
	}

	public void search(boolean upnp, boolean portal, boolean ipScan) {
		List<PHAccessPoint> found = HueBridgeDevice.answering(upnp || portal, ipScan);
		PHNotificationManager manager = PHHueSDK.getInstance().getNotificationManager();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (found.isEmpty()) {
				manager.tell(l -> l.onError(1157, "No bridge found"));
			} else {
				manager.tell(l -> l.onAccessPointsFound(found));
			}
		});
	}
}
