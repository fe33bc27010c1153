package com.solritro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.philips.lighting.hue.sdk.HueBridgeDevice;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.solritro.SolritroPremium.Solritro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SolritroHueTest {
	private static final String IP = "127.0.0.2";
	private HueBridgeDevice bridge;
	private ActivityController<Solritro> controller;

	@Before
	public void setUp() throws Exception {
		// The SDK instance and the IP-scan flag are static: start each test from a fresh SDK.
		setStatic(PHHueSDK.class, "instance", null);
		// Both fields are private statics that would otherwise carry one test's SDK and scan state
		// into the next.
		setStatic(SolritroHue.class, "lastSearchWasIPScan", false);
		HueBridgeDevice.reset();
		bridge = HueBridgeDevice.add(IP).light("1").light("2");
		controller = Robolectric.buildActivity(Solritro.class).setup();
	}

	/**
	 * This fails with NoSuchFieldException if the name no longer matches a field declared on that
	 * class.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static SharedPreferences prefs() {
		// These are the same file and keys (LastConnectedIP, LastConnectedUsername) that the code
		// under test reads and writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("HueSharedPrefs", Context.MODE_PRIVATE);
	}

	private static String status() {
		return SolritroHue.getStatusText();
	}

	private static void search() {
		SolritroHue.startConnection();
		// Idling runs what startConnection posted to the main looper, so the status is set before
		// the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void link() {
		search();
		bridge.pressButton();
	}

	@Test
	public void startConnectionSearchesLinksAndConnects() {
		search();
		// The button press alone completes the link, with no further idle, and saves the bridge
		// IP. Pausing the activity then ends discovery.
		assertEquals("Disconnected: Authentication required", status());
		assertFalse(SolritroHue.isConnected("1"));
		bridge.pressButton();
		assertEquals("Connected: Connected to bridge", status());
		assertEquals(IP, prefs().getString("LastConnectedIP", ""));
		controller.pause();
		assertEquals("Disconnected: Stopped discovery", status());
	}

	@Test
	public void pushlinkNotPressedInTimeFailsAuthentication() {
		search();
		// With the search under way and no press before pushlinkTimesOut, authentication fails and
		// no light is reachable.
		bridge.pushlinkTimesOut();
		assertEquals("Disconnected: Authentication failed", status());
		assertFalse(SolritroHue.isConnected("1"));
	}

	@Test
	public void lightIdsAndIsConnected() {
		// With no bridge linked, the light list is empty, not null.
		assertEquals(0, SolritroHue.getLightIds().length);
		link();
		assertArrayEquals(new String[] {"1", "2"}, SolritroHue.getLightIds());
		assertTrue(SolritroHue.isConnected("2"));
		// isConnected takes a light id and is false for an id the bridge does not have.
		assertFalse(SolritroHue.isConnected("3"));
	}

	@Test
	public void setLightOnSwitchesThatLight() {
		link();
		SolritroHue.setLightOn("2", true);
		assertTrue(SolritroHue.isLightOn("2"));
		assertFalse(SolritroHue.isLightOn("1"));
		SolritroHue.setLightOn("2", false);
		assertFalse(SolritroHue.isLightOn("2"));
	}

	@Test
	public void lightValuesReachTheLightAndKeepTheOthers() {
		link();
		// Each single setter changes only its own value, so values set earlier read back
		// unchanged. Setting the hue of a light that was switched off turns it back on.
		SolritroHue.setLightValues("1", 100, 150, 20000);
		assertTrue(SolritroHue.isLightOn("1"));
		SolritroHue.setLightSaturation("1", 10);
		assertEquals(150, SolritroHue.getLightBrightness("1"));
		SolritroHue.setLightBrightness("1", 20);
		assertEquals(20000, SolritroHue.getLightHue("1"));
		SolritroHue.setLightOn("1", false);
		SolritroHue.setLightHue("1", 30000);
		assertTrue(SolritroHue.isLightOn("1"));
		assertEquals(10, SolritroHue.getLightSaturation("1"));
		assertEquals(20, SolritroHue.getLightBrightness("1"));
		assertEquals(30000, SolritroHue.getLightHue("1"));
	}

	@Test
	public void savedAddressConnectsThereWithoutSearch() {
		HueBridgeDevice other = HueBridgeDevice.add("127.0.0.3").light("7");
		// The saved address is tried first: with no bridge there, the status reads Bridge not
		// responding. After stopConnection and the other bridge's address, its button press
		// connects there, and only its light 7 is listed.
		prefs().edit().putString("LastConnectedIP", "127.0.0.9").commit();
		SolritroHue.startConnection();
		assertEquals("Disconnected: Bridge not responding", status());

		SolritroHue.stopConnection();
		prefs().edit().putString("LastConnectedIP", "127.0.0.3").commit();
		SolritroHue.startConnection();
		other.pressButton();
		assertEquals("Connected: Connected to bridge", status());
		assertArrayEquals(new String[] {"7"}, SolritroHue.getLightIds());
	}

	@Test
	public void bridgeNotFoundGetsOneIpScan() {
		// The unannounced bridge is still found and linked by the first search. After the saved IP
		// is removed, the second search is not allowed another IP scan, so the status stays
		// Started discovery and nothing is saved.
		bridge.announced(false);
		link();
		assertEquals("Connected: Connected to bridge", status());

		SolritroHue.stopConnection();
		prefs().edit().remove("LastConnectedIP").commit();
		search();
		assertEquals("Disconnected: Started discovery", status());
		assertEquals("", prefs().getString("LastConnectedIP", ""));
	}

	@Test
	public void connectionLostAndResumed() {
		link();
		// Off the air, the status reads Connection lost and the SDK lists this bridge as
		// disconnected. Back on air, the status reads Connection resumed and that list is empty
		// again.
		bridge.setOnAir(false);
		assertEquals("Disconnected: Connection lost", status());
		assertEquals(IP, PHHueSDK.getInstance().getDisconnectedAccessPoint().get(0).getIpAddress());
		bridge.setOnAir(true);
		assertEquals("Connected: Connection resumed", status());
		assertTrue(PHHueSDK.getInstance().getDisconnectedAccessPoint().isEmpty());
	}

	@Test
	public void emptyNullAndAnyMeanTheFirstLight() {
		// An id of "", null or "any" resolves to light 1 for both reads and writes, and light 2 is
		// left untouched.
		link();
		for (String id : new String[] {"", null, "any"}) {
			assertTrue(SolritroHue.isConnected(id));
		}
		SolritroHue.setLightHue(null, 7);
		SolritroHue.setLightBrightness("", 9);
		SolritroHue.setLightSaturation("any", 11);
		assertEquals(7, SolritroHue.getLightHue("1"));
		assertEquals(9, SolritroHue.getLightBrightness("any"));
		assertEquals(11, SolritroHue.getLightSaturation(""));
		assertFalse(SolritroHue.isLightOn("2"));
	}

	@Test
	public void valuesAreClamped() {
		link();
		// The argument order is saturation, brightness, hue. Saturation and brightness clamp to
		// 0..254 and hue to 0..65535, both here and in the single setters. For example, 300 reads
		// back 254, -5 reads 0, and 70000 reads 65535.
		SolritroHue.setLightValues("1", 300, -5, 70000);
		assertEquals(254, SolritroHue.getLightSaturation("1"));
		assertEquals(0, SolritroHue.getLightBrightness("1"));
		assertEquals(65535, SolritroHue.getLightHue("1"));
		SolritroHue.setLightValues("1", -1, 255, -1);
		assertEquals(0, SolritroHue.getLightSaturation("1"));
		assertEquals(254, SolritroHue.getLightBrightness("1"));
		assertEquals(0, SolritroHue.getLightHue("1"));
		SolritroHue.setLightSaturation("1", 300);
		SolritroHue.setLightBrightness("1", -1);
		SolritroHue.setLightHue("1", 70000);
		assertEquals(254, SolritroHue.getLightSaturation("1"));
		assertEquals(0, SolritroHue.getLightBrightness("1"));
		assertEquals(65535, SolritroHue.getLightHue("1"));
		SolritroHue.setLightSaturation("1", -1);
		SolritroHue.setLightBrightness("1", 255);
		SolritroHue.setLightHue("1", -5);
		assertEquals(0, SolritroHue.getLightSaturation("1"));
		assertEquals(254, SolritroHue.getLightBrightness("1"));
		assertEquals(0, SolritroHue.getLightHue("1"));
	}

	@Test
	public void lightErrorOneRestartsPushlinkWithSavedAddressAndUsername() {
		link();
		// Once the bridge forgets the saved username, the next light command fails. That failure
		// starts a new pushlink with the saved address and username, so after one press the same
		// command succeeds.
		bridge.forget(prefs().getString("LastConnectedUsername", ""));
		SolritroHue.setLightOn("1", true);
		assertFalse(SolritroHue.isLightOn("1"));
		bridge.pressButton();
		SolritroHue.setLightOn("1", true);
		assertTrue(SolritroHue.isLightOn("1"));
	}
}
