/*
 * Tests SolritroSphero's static API for a classic Sphero and an LE Ollie, each found by its own
 * discovery agent, with the premium Solritro activity as host. ShadowSphero replaces the native
 * game callbacks and records each connected name and each hardware event in a list the tests
 * compare. An Ollie comes up in two steps: ollieStartConnection connects it, then
 * runtimeEvent("initializehardware") sets collision detection, sensor streaming and the response
 * listener, and runtimeEvent("shutdownhardware") undoes them. Values set before a robot exists are
 * kept and applied when one arrives.
 */
package com.solritro.util;

import static com.solritro.util.SolritroSphero.*;
import static org.junit.Assert.*;

import com.orbotix.async.CollisionDetectedAsyncData;
import com.orbotix.async.DeviceSensorAsyncMessage;
import com.orbotix.classic.DiscoveryAgentClassic;
import com.orbotix.classic.RobotClassic;
import com.orbotix.common.Robot;
import com.orbotix.common.RobotChangedStateListener;
import com.orbotix.common.RobotChangedStateListener.RobotChangedStateNotificationType;
import com.orbotix.common.sensor.*;
import com.orbotix.le.DiscoveryAgentLE;
import com.orbotix.le.RobotLE;
import com.orbotix.subsystem.SensorControl;
import com.solritro.SolritroPremium.Solritro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SolritroSpheroTest.ShadowSphero.class)
public class SolritroSpheroTest {
	/** What the native game is told. */
	@Implements(SolritroSphero.class)
	public static class ShadowSphero {
		/**
		 * The list is static and shared by every test, so setUp clears it first.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation protected static void nativeSpheroConnectedCallback(String name) { calls.add(name); }

		@Implementation protected static void nativeOllieConnectedCallback(String name) { calls.add(name); }

		@Implementation protected static void nativeOllieOnHardwareEvent() { calls.add("event"); }
	}

	/**
	 * Each test gets new robots, and setUp puts exactly these on the air for the two agents to
	 * find.
	 */
	private final RobotClassic sphero = new RobotClassic();
	private final RobotLE ollie = new RobotLE();
	private ActivityController<Solritro> activity;

	@Before
	public void setUp() {
		ShadowSphero.calls.clear();
		DiscoveryAgentClassic.setRobotsOnAir(sphero);
		DiscoveryAgentLE.setRobotsOnAir(ollie);
		activity = Robolectric.buildActivity(Solritro.class).setup();
	}

	@After
	public void tearDown() {
		activity.pause().stop(); // both stop every robot connection
	}

	/**
	 * This gives the connected, initialized Ollie that the sensor and collision tests need.
	 */
	private static void ollieOnline() {
		ollieStartConnection("ollie");
		runtimeEvent("initializehardware");
	}

	/**
	 * Checks that the getters and the robot's own heading and speed all match the expected course.
	 */
	private static void assertCourse(float angle, float speed, float gotAngle, float gotSpeed, Robot robot) {
		assertArrayEquals(new float[] { angle, speed, angle, speed },
				new float[] { gotAngle, gotSpeed, robot.heading, robot.speed }, 0);
	}

	@Test
	public void s1_spheroConnectsTheClassicRobotFoundAndStops() {
		// The robot connects within this call, with no looper idle, and the game is told "sphero"
		// once.
		spheroStartConnection();
		assertTrue(spheroIsConnected());
		assertTrue(sphero.isConnected());
		assertEquals("Connected: Sphero online", spheroGetStatusText());
		assertEquals(Arrays.asList("sphero"), ShadowSphero.calls);

		// Stopping also ends the classic agent's discovery.
		spheroStopConnection();
		assertFalse(spheroIsConnected());
		assertFalse(sphero.isConnected());
		assertFalse(DiscoveryAgentClassic.getInstance().isDiscovering());
	}

	@Test
	public void spheroDroppedLinkAndFailedConnectClearIt() {
		spheroStartConnection();
		DiscoveryAgentClassic.setRobotsOnAir(); // the robot is switched off
		// Losing the robot after connecting clears the link and sets the disconnected message.
		assertFalse(spheroIsConnected());
		assertEquals("Disconnected: Sphero disconnected", spheroGetStatusText());

		spheroStopConnection();
		DiscoveryAgentClassic.setRobotsOnAir(sphero);
		// This takes the robot off the air as soon as it reports Connecting, so the attempt fails
		// and the game gets no second "sphero" callback.
		RobotChangedStateListener goesAway = (robot, type) -> {
			if (type == RobotChangedStateNotificationType.Connecting) DiscoveryAgentClassic.setRobotsOnAir();
		};
		DiscoveryAgentClassic.getInstance().addRobotStateListener(goesAway);
		spheroStartConnection();
		DiscoveryAgentClassic.getInstance().removeRobotStateListener(goesAway);
		assertFalse(spheroIsConnected());
		assertEquals("Disconnected: Failed to connect to Sphero", spheroGetStatusText());
		assertEquals(Arrays.asList("sphero"), ShadowSphero.calls);
	}

	@Test
	public void s2_ollieConnectsTheLeRobotFoundAndStops() {
		ollieStartConnection("ollie");
		assertTrue(ollieIsConnected("ollie"));
		assertTrue(ollie.isConnected());
		assertEquals("Connected: Ollie online", ollieGetStatusText());
		assertEquals(Arrays.asList("ollie"), ShadowSphero.calls);

		ollieStopConnection();
		assertFalse(ollieIsConnected("ollie"));
		assertFalse(ollie.isConnected());
		assertFalse(DiscoveryAgentLE.getInstance().isDiscovering());
	}

	@Test
	public void ollieBb8StartsNothingAndIsConnectedGoesByModel() {
		// The model "bb8" starts no discovery and leaves the status empty. With an Ollie
		// connected, isConnected still answers false for "bb8", so the model is part of the check.
		ollieStartConnection("bb8");
		assertFalse(DiscoveryAgentLE.getInstance().isDiscovering());
		assertFalse(ollie.isConnected());
		assertEquals("", ollieGetStatusText());

		ollieStartConnection("ollie");
		assertTrue(ollieIsConnected("ollie"));
		assertFalse(ollieIsConnected("bb8"));
	}

	@Test
	public void s3_drivesEachRobot() {
		spheroStartConnection();
		ollieStartConnection("ollie");
		spheroSetLED(1f, 0.5f, 0f);
		ollieSetLED(0f, 0f, 1f);
		// Channels from 0 to 1 are packed as 0xRRGGBB: 1 gives FF, 0.5 gives 127.5 truncated to
		// 7F, and 0 gives 00. The robot receives the floats unchanged.
		assertEquals(0xFF7F00, spheroGetLED());
		assertEquals(0x0000FF, ollieGetLED());
		assertArrayEquals(new float[] { 1f, 0.5f, 0f, 0f, 0f, 1f },
				new float[] { sphero.red, sphero.green, sphero.blue, ollie.red, ollie.green, ollie.blue }, 0);
		spheroSetBackLEDBrightness(0.25f);
		ollieSetBackLEDBrightness(0.75f);
		assertEquals(0.25f, sphero.backLed, 0);
		assertEquals(0.75f, ollie.backLed, 0);

		// Roll sets heading and speed. RollStop keeps the heading at speed 0. SetAngle turns
		// without moving. Recalibrate returns both to 0 and leaves calibrating off.
		spheroRoll(90f, 0.5f);
		ollieRoll(180f, 0.8f);
		assertCourse(90f, 0.5f, spheroGetAngle(), spheroGetSpeed(), sphero);
		assertCourse(180f, 0.8f, ollieGetAngle(), ollieGetSpeed(), ollie);
		spheroRollStop();
		ollieRollStop();
		assertCourse(90f, 0f, spheroGetAngle(), spheroGetSpeed(), sphero);
		assertCourse(180f, 0f, ollieGetAngle(), ollieGetSpeed(), ollie);
		spheroSetAngle(45f);
		ollieSetAngle(270f);
		assertCourse(45f, 0f, spheroGetAngle(), spheroGetSpeed(), sphero);
		assertCourse(270f, 0f, ollieGetAngle(), ollieGetSpeed(), ollie);
		spheroRecalibrate();
		ollieRecalibrate();
		assertCourse(0f, 0f, spheroGetAngle(), spheroGetSpeed(), sphero);
		assertCourse(0f, 0f, ollieGetAngle(), ollieGetSpeed(), ollie);
		assertFalse(sphero.calibrating || ollie.calibrating);
	}

	@Test
	public void ledIsPackedFromLowBytesCachedWithoutRobotAndResetByStartAndStop() {
		ollieSetLED(2f, 0.999f, 1f); // 510 keeps 0xFE; 254.7 truncates to 0xFE
		assertEquals(0xFEFEFF, ollieGetLED());
		ollieStartConnection("ollie");
		// Connecting resets the cached color to 255 (blue full on), and stopping resets it to 255
		// again despite the red set in between.
		assertEquals(255, ollieGetLED());
		ollieSetLED(1f, 0f, 0f);
		ollieStopConnection();
		assertEquals(255, ollieGetLED());
	}

	@Test
	public void s4_initializeHardwareSetsUpTheOllieAndShutdownUndoesIt() {
		ollieOnline();
		long sensors = 0; // the six sensors handleAsyncMessage reads
		for (SensorFlag flag : SensorFlag.values()) sensors |= flag.longValue();
		// The collision array holds the on flag, X threshold, X speed, Y threshold, Y speed and
		// interval in hundredths. initializehardware turns detection on with 50, 30, 200, 0 and
		// 20.
		assertArrayEquals(new int[] { 1, 50, 30, 200, 0, 20 }, ollie.collision);
		assertEquals(sensors, ollie.sensorMask);
		assertEquals(SensorControl.StreamingRate.STREAMING_RATE10, ollie.streamingRate);

		// Shutdown clears the sensor mask and switches detection off (first entry 0) but keeps the
		// thresholds. A collision pushed afterwards reaches no listener.
		runtimeEvent("shutdownhardware");
		assertEquals(0, ollie.sensorMask);
		assertArrayEquals(new int[] { 0, 50, 30, 200, 0, 20 }, ollie.collision);
		ollie.push(new CollisionDetectedAsyncData());
		assertEquals(Arrays.asList("ollie"), ShadowSphero.calls); // no response listener left
	}

	@Test
	public void initializeHardwareRunsOnceUntilShutdown() {
		// The second initializehardware sends nothing, which shows because collision was nulled
		// first. The second shutdown is ignored the same way, and a new initializehardware after
		// it sets up again.
		runtimeEvent("initializehardware"); // no robot yet: nothing, nothing remembered
		ollieOnline();
		ollie.collision = null;
		runtimeEvent("initializehardware");
		assertNull(ollie.collision);
		ollie.push(new CollisionDetectedAsyncData());
		assertEquals(Arrays.asList("ollie", "event"), ShadowSphero.calls); // one listener

		runtimeEvent("shutdownhardware");
		ollie.collision = null;
		runtimeEvent("shutdownhardware");
		assertNull(ollie.collision);
		runtimeEvent("initializehardware");
		assertEquals(1, ollie.collision[0]);

		// The next Ollie is fully set up with a single listener even though no shutdownhardware
		// ran, so dropping the connection clears the once-only state.
		activity.pause().resume(); // the Ollie goes away without a shutdownhardware
		RobotLE next = new RobotLE();
		DiscoveryAgentLE.setRobotsOnAir(next);
		ShadowSphero.calls.clear();
		ollieOnline(); // the next Ollie is set up
		assertEquals(1, next.collision[0]);
		assertNotEquals(0, next.sensorMask);
		next.push(new CollisionDetectedAsyncData());
		assertEquals(Arrays.asList("ollie", "event"), ShadowSphero.calls);
	}

	@Test
	public void s5_streamedSamplesFillTheGettersAndCollisionsReachTheGame() {
		ollieOnline();
		// One streamed sample fills every getter: accelerometer x, y, z; attitude pitch, roll,
		// yaw; locator position x, y then velocity x, y; the four quaternion parts; and gyro x, y,
		// z.
		ollie.push(new DeviceSensorAsyncMessage(new DeviceSensorsData(
				new AccelerometerData(new Acceleration(0.5, -1, 9.75)), new AttitudeSensor(10, 20, 30),
				new LocatorData(1, 2, 3, 4), new QuaternionSensor(0.1f, 0.2f, 0.3f, 0.4f),
				new GyroData(new ThreeAxisSensor(5, 6, 7)))));
		assertArrayEquals(new float[] { 0.5f, -1, 9.75f, 10, 20, 30, 1, 2, 3, 4, 0.1f, 0.2f, 0.3f, 0.4f, 5, 6, 7 },
				new float[] { ollieGetAccelerometerX(), ollieGetAccelerometerY(), ollieGetAccelerometerZ(),
						ollieGetAttitudePitch(), ollieGetAttitudeRoll(), ollieGetAttitudeYaw(),
						ollieGetLocationX(), ollieGetLocationY(), ollieGetVelocityX(), ollieGetVelocityY(),
						ollieGetQuaternion0(), ollieGetQuaternion1(), ollieGetQuaternion2(), ollieGetQuaternion3(),
						ollieGetGyroX(), ollieGetGyroY(), ollieGetGyroZ() }, 0);

		ollie.push(new CollisionDetectedAsyncData());
		assertEquals(Arrays.asList("ollie", "event"), ShadowSphero.calls);
	}

	@Test
	public void s6_odometerAsksTheOllieAndKeepsTheLastReply() {
		ollieStartConnection("ollie");
		// The getter keeps the last reply, 250, after the connection stops, even though the robot
		// now reports 300.
		ollie.odometer = 250;
		assertEquals(0, ollieGetOdometer()); // replies are heard only after initializehardware
		runtimeEvent("initializehardware");
		assertEquals(250, ollieGetOdometer());
		ollie.odometer = 300;
		ollieStopConnection();
		assertEquals(250, ollieGetOdometer());
	}

	@Test
	public void s7_stabilizationAndCollisionSettingsReachTheOllie() {
		ollieOnline();
		ollieSetStabilization(true);
		assertTrue(ollie.stabilization);
		// The interval is given in seconds and sent in hundredths: 0.5 gives 50 and 1 gives 100.
		ollieConfigureCollisionDetection(10, 20, 30, 40, 0.5f);
		assertArrayEquals(new int[] { 1, 10, 20, 30, 40, 50 }, ollie.collision);
		ollieSetCollisionThresholdX(11);
		ollieSetCollisionThresholdXSpeed(21);
		ollieSetCollisionThresholdY(31);
		ollieSetCollisionThresholdYSpeed(41);
		ollieSetCollisionInterval(1f);
		assertArrayEquals(new int[] { 1, 11, 21, 31, 41, 100 }, ollie.collision);
		ollieSetStabilization(false);
		assertFalse(ollie.stabilization);
	}

	@Test
	public void collisionIntervalIsSentAsHundredthsClampedTo0To255() {
		// With no robot connected, the setting is kept and applied at initializehardware. 0.199 s
		// times 100 is 19.9, truncated to 19. 3 s gives 300, clamped to 255, and -0.5 s clamps to
		// 0.
		ollieConfigureCollisionDetection(1, 2, 3, 4, 0.199f); // no robot: kept for initializehardware
		ollieOnline();
		assertArrayEquals(new int[] { 1, 1, 2, 3, 4, 19 }, ollie.collision);
		ollieSetCollisionInterval(3f);
		assertEquals(255, ollie.collision[5]);
		ollieSetCollisionInterval(-0.5f);
		assertEquals(0, ollie.collision[5]);
	}
}
