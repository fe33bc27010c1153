/*
 * Stand-in device (not Parrot code): a mini-drone for the DeviceController stand-in. Which drones
 * are on the air (name, Bluetooth LE or not) and their battery are settings a run or test makes
 * with putOnAir, setBattery and dropOff (none on the air by default; reset() clears the air). A
 * drone keeps what it was sent and reports its flying state, battery and disconnect to the
 * listener of the controller connected to it.
 */
package com.parrot.rollingspiderpiloting;

import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.*;

public class Drone {
	private static final List<Drone> sOnAir = new ArrayList<Drone>();

	public final String name;
	public final boolean ble;
	public byte battery;
	public ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM state = ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED;
	public Date date, time;
	public float maxAltitude;
	public byte flag, roll, pitch, yaw, gaz;
	public ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM flip;
	DeviceController controller;

	private Drone(String name, boolean ble, int battery) {
		this.name = name;
		this.ble = ble;
		this.battery = (byte) battery;
	}

	public static synchronized Drone putOnAir(String name, boolean ble, int battery) {
		Drone drone = new Drone(name, ble, battery);
		sOnAir.add(drone);
		return drone;
	}

	public static synchronized List<Drone> onAir() {
		return new ArrayList<Drone>(sOnAir);
	}

	static synchronized Drone find(String name) {
		for (Drone drone : sOnAir) {
			if (drone.name.equals(name)) {
				return drone;
			}
		}
		return null;
	}

	public static synchronized void reset() {
		sOnAir.clear();
	}

	public void setBattery(int percent) {
		battery = (byte) percent;
		if (controller != null) {
			controller.listener.onUpdateBattery(battery);
		}
	}

	public void dropOff() {
		synchronized (Drone.class) {
			sOnAir.remove(this);
		}
		DeviceController connected = controller;
		controller = null;
		if (connected != null) {
			connected.drone = null;
			connected.listener.onDisconnect();
		}
	}

	private void report(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM newState) {
		state = newState;
		if (controller != null) {
			controller.listener.onFlyingStateChanged(newState);
		}
	}

	private boolean airborne() {
		return state != ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED
				&& state != ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_EMERGENCY;
	}

	void takeoff() {
		if (!airborne()) {
			// Taking off and hovering are reported back to back with no time between, where a
			// drone reports hovering only once the climb ends.
			report(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_TAKINGOFF);
			report(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING);
		}
	}

	void land() {
		if (airborne()) {
			report(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDING);
			report(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED);
		}
	}

	// Cuts the motors of a drone in the air; one on the ground stays as it is.
	void emergency() {
		if (airborne()) {
			report(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_EMERGENCY);
		}
	}

	// In the air it flies while a move is asked (roll and pitch count only with the flag set) and
	// hovers otherwise.
	void pilot(byte flag, byte roll, byte pitch, byte yaw, byte gaz) {
		this.flag = flag;
		this.roll = roll;
		this.pitch = pitch;
		this.yaw = yaw;
		this.gaz = gaz;
		if (airborne()) {
			boolean moving = (flag != 0 && (roll != 0 || pitch != 0)) || yaw != 0 || gaz != 0;
			report(moving ? ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING
					: ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING);
		}
	}

	void flip(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM direction) {
		flip = direction;
		if (airborne()) {
			report(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING);
		}
	}
}
