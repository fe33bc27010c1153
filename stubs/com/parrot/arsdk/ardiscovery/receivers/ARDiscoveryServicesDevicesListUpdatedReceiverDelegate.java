/*
 * Stand-in for Parrot ARSDK's ARDiscoveryServicesDevicesListUpdatedReceiverDelegate: told when the
 * discovery's list of devices is updated.
 */
package com.parrot.arsdk.ardiscovery.receivers;

public interface ARDiscoveryServicesDevicesListUpdatedReceiverDelegate {
	void onServicesDevicesListUpdated();
}
