/*
 * Stand-in for Parrot ARSDK's ARDiscoveryDeviceService: a device found by the discovery, with its
 * name and its kind of device (an ARDiscoveryDeviceBLEService for a Bluetooth LE drone).
 */
package com.parrot.arsdk.ardiscovery;

public class ARDiscoveryDeviceService {
	private final String name;
	private final Object device;

	public ARDiscoveryDeviceService(String name, Object device) {
		this.name = name;
		this.device = device;
	}

	public String getName() {
		return name;
	}

	public Object getDevice() {
		return device;
	}
}
