/*
 * Stand-in for Parrot ARSDK's ARDiscoveryService: a bound service whose start() searches the air
 * (the stand-in drones put on it, see com.parrot.rollingspiderpiloting.Drone), keeps what it found
 * for getDeviceServicesArray() and publishes it with the local broadcast
 * kARDiscoveryServiceNotificationServicesDevicesListUpdated.
 */
package com.parrot.arsdk.ardiscovery;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.parrot.rollingspiderpiloting.Drone;

import java.util.ArrayList;
import java.util.List;

public class ARDiscoveryService extends Service {
	public class LocalBinder extends Binder {
		public ARDiscoveryService getService() {
			return ARDiscoveryService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private volatile List<ARDiscoveryDeviceService> found = new ArrayList<ARDiscoveryDeviceService>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * One snapshot of the air is taken and broadcast at once, where the ARSDK service keeps
	 * scanning and broadcasts again as devices come and go.
	 */
	public void start() {
		List<ARDiscoveryDeviceService> list = new ArrayList<ARDiscoveryDeviceService>();
		for (Drone drone : Drone.onAir()) {
			list.add(new ARDiscoveryDeviceService(drone.name, drone.ble ? new ARDiscoveryDeviceBLEService() : null));
		}
		found = list;
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(new Intent("kARDiscoveryServiceNotificationServicesDevicesListUpdated"));
	}

	public List<ARDiscoveryDeviceService> getDeviceServicesArray() {
		return found;
	}
}
