/*
 * Stand-in for the DeviceController of Parrot's Rolling Spider piloting sample: connects to the
 * found drone of that name (a stand-in Drone on the air), passes it the commands and hands what
 * it reports to the listener. start() returns true when it fails.
 */
package com.parrot.rollingspiderpiloting;

import android.content.Context;

import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;

import java.util.Date;

public class DeviceController {
	private final String name;
	DeviceControllerListener listener;
	Drone drone;
	private byte yaw, gaz, flag, pitch, roll;

	public DeviceController(Context context, ARDiscoveryDeviceService service) {
		name = service.getName();
	}

	public void setListener(DeviceControllerListener listener) {
		this.listener = listener;
	}

	public boolean start() {
		Drone found = Drone.find(name);
		if (found == null) {
			return true;
		}
		drone = found;
		found.controller = this;
		listener.onUpdateBattery(found.battery);
		listener.onFlyingStateChanged(found.state);
		return false;
	}

	public void stop() {
		if (drone != null) {
			drone.controller = null;
			drone = null;
		}
	}

	public void sendDate(Date date) {
		if (drone != null) {
			drone.date = date;
		}
	}

	public void sendTime(Date time) {
		if (drone != null) {
			drone.time = time;
		}
	}

	public void setMaxAltitude(float meters) {
		if (drone != null) {
			drone.maxAltitude = meters;
		}
	}

	public void sendTakeoff() {
		if (drone != null) {
			drone.takeoff();
		}
	}

	public void sendLanding() {
		if (drone != null) {
			drone.land();
		}
	}

	public void sendEmergency() {
		if (drone != null) {
			drone.emergency();
		}
	}

	public void setYaw(byte yaw) {
		this.yaw = yaw;
	}

	public void setGaz(byte gaz) {
		this.gaz = gaz;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public void setPitch(byte pitch) {
		this.pitch = pitch;
	}

	public void setRoll(byte roll) {
		this.roll = roll;
	}

	public void sendPCMD() {
		if (drone != null) {
			drone.pilot(flag, roll, pitch, yaw, gaz);
		}
	}

	public void sendAnimation(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM direction) {
		if (drone != null) {
			drone.flip(direction);
		}
	}
}
