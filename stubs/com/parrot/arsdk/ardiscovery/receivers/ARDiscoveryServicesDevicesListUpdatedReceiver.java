/*
 * Stand-in for Parrot ARSDK's ARDiscoveryServicesDevicesListUpdatedReceiver: hands the discovery's
 * list-updated broadcast to its delegate.
 */
package com.parrot.arsdk.ardiscovery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ARDiscoveryServicesDevicesListUpdatedReceiver extends BroadcastReceiver {
	private final ARDiscoveryServicesDevicesListUpdatedReceiverDelegate delegate;

	public ARDiscoveryServicesDevicesListUpdatedReceiver(ARDiscoveryServicesDevicesListUpdatedReceiverDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		delegate.onServicesDevicesListUpdated();
	}
}
