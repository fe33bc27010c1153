/*
 * Starts each of the two Solritro activities on Robolectric and checks what the game engine and
 * the system see. The shadows replace the activities' native calls with recorders writing to one
 * shared list. The activities' public static bridge methods are reached by reflection through
 * call, because the tests cover both classes with one body. Each test begins with a freshly set-up
 * activity, a cleared log and a stale certificate file in place.
 */
package com.solritro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solritro.util.SolritroHue;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** What both activities do, as Robolectric (the host) starts them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = {SolritroActivityTest.ShadowFree.class, SolritroActivityTest.ShadowPremium.class})
public class SolritroActivityTest {
	// One list for both shadows, since only one activity type runs per parameter; start clears it
	// before every test.
	static final List<String> natives = new ArrayList<>();

	// Robolectric looks shadow methods up on the shadow class itself, so each activity has its own.
	@Implements(com.solritro.Solritro.Solritro.class)
	public static class ShadowFree extends ShadowActivity {
		@Implementation protected static void nativeOrientationChange(int o, int w, int h) { natives.add("orientation " + o + " " + w + "x" + h); }
		@Implementation protected static void nativePopScene() { natives.add("pop"); }
		@Implementation protected static void nativeHomeScene() { natives.add("home"); }
		@Implementation protected static void nativeSettingsScene() { natives.add("settings"); }
		@Implementation protected static void nativeGoogleAuthCallback(String s) { natives.add("auth " + s); }
	}

	@Implements(com.solritro.SolritroPremium.Solritro.class)
	public static class ShadowPremium extends ShadowActivity {
		@Implementation protected static void nativeOrientationChange(int o, int w, int h) { natives.add("orientation " + o + " " + w + "x" + h); }
		@Implementation protected static void nativePopScene() { natives.add("pop"); }
		@Implementation protected static void nativeHomeScene() { natives.add("home"); }
		@Implementation protected static void nativeSettingsScene() { natives.add("settings"); }
		@Implementation protected static void nativeGoogleAuthCallback(String s) { natives.add("auth " + s); }
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> activities() {
		// Each row runs the whole suite once, with the activity class as its only argument.
		return Arrays.asList(new Object[][] {{com.solritro.Solritro.Solritro.class}, {com.solritro.SolritroPremium.Solritro.class}});
	}

	private final Class<? extends Activity> type;
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	public SolritroActivityTest(Class<? extends Activity> type) {
		this.type = type;
	}

	@Before
	public void start() throws Exception {
		natives.clear();
		ShadowLog.clear();
		// A stale certs.pem is written before start, so the copy test shows that startup
		// overwrites it.
		File old = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "certs.pem");
		Files.write(old.toPath(), "old copy".getBytes());
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
	}

	// Picks the first public method with that name and argument count and invokes it as static.
	// Overloads such as logEvent's one- and two-argument forms are told apart only by count.
	private Object call(String name, Object... args) throws Exception {
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The full set of immersive system UI flags the activity is expected to apply.
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Test
	public void startShowsTheGameAndCopiesTheCertificates() throws Exception {
		// Both activities are compared against the premium build's expansion_version resource.
		assertEquals(activity.getResources().getInteger(com.solritro.SolritroPremium.R.integer.expansion_version),
				(int) ReflectionHelpers.getField(activity, "iPackageVersion"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		View game = content.getChildAt(0);
		assertTrue(game instanceof Cocos2dxGLSurfaceView);
		Object chooser = ReflectionHelpers.getField(game, "mEGLConfigChooser");
		int[] sizes = new int[6];
		String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
		for (int i = 0; i < 6; i++) sizes[i] = (int) ReflectionHelpers.getField(chooser, names[i]);
		// The game view's EGL config chooser asks for 5/6/5 colour bits, no alpha, a 16-bit depth
		// buffer and an 8-bit stencil buffer.
		assertArrayEquals(new int[] {5, 6, 5, 0, 16, 8}, sizes);
		assertEquals(IMMERSIVE, content.getSystemUiVisibility());
		// The flags are cleared by hand to show that regaining window focus puts them back.
		content.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertEquals(IMMERSIVE, content.getSystemUiVisibility());

		try (InputStream in = activity.getAssets().open("certs/certs.pem")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(activity.getFilesDir(), "certs.pem").toPath()));
		}
		// The first FlurryAgent log line shows startup opened an analytics session; stop later
		// logs the session's end.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("onStartSession"));

		SolritroHue.startConnection();
		// Pausing the activity is expected to stop Hue discovery.
		controller.pause();
		assertEquals("Disconnected: Stopped discovery", SolritroHue.getStatusText());
		controller.stop();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		assertTrue(logs.get(logs.size() - 1).msg.startsWith("onEndSession"));
	}

	@Test
	public void certsPathIsTheCopiedFile() throws Exception {
		String path = (String) call("getCertsPath");
		assertEquals(new File(activity.getFilesDir(), "certs.pem").getAbsolutePath(), path);
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void supportedRotationMasks() throws Exception {
		// Mask bits follow the rotation codes checked further down: 1 is 0°, 2 is 180°, 4 is 90°
		// and 8 is 270°. So 1|2 is the portrait pair and 4|8 the landscape pair; any three bits
		// starting with the portrait pair still give sensor portrait, while mixed pairs or no bits
		// give unspecified.
		int[][] cases = {
				{1 | 2 | 4 | 8, ActivityInfo.SCREEN_ORIENTATION_SENSOR},
				{1 | 2, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT},
				{1 | 2 | 4, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT},
				{4 | 8, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
				{1 | 4, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED},
				{0, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED}};
		for (int[] c : cases) {
			call("setSupportedRotation", c[0]);
			assertEquals("mask " + c[0], c[1], activity.getRequestedOrientation());
		}
	}

	@Test
	public void rotationLockFollowsTheDisplay() throws Exception {
		// A landscape-only mask first, so unlocking at the end falls back to sensor landscape.
		call("setSupportedRotation", 4 | 8);
		// {rotation, screen wide at it, lock}: a portrait device's rotations, then a landscape one's
		int[][] cases = {
				{Surface.ROTATION_0, 0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
				{Surface.ROTATION_90, 1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
				{Surface.ROTATION_180, 0, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
				{Surface.ROTATION_270, 1, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
				{Surface.ROTATION_0, 1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
				{Surface.ROTATION_270, 0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
		for (int[] c : cases) {
			// The qualifiers make the screen wider than tall or taller than wide at the rotation
			// being set.
			RuntimeEnvironment.setQualifiers(c[1] == 1 ? "w470dp-h320dp" : "w320dp-h470dp");
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(c[0]);
			// The lock is expected to freeze whatever orientation the display shows now. On a
			// device that is wide at 0°, 0° gives landscape and 270° while narrow gives portrait.
			call("setRotationLock", true);
			assertEquals(c[0] + " " + c[1], c[2], activity.getRequestedOrientation());
		}
		call("setRotationLock", false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void configurationChangeTellsTheGameEachRotation() {
		Point size = new Point();
		ShadowDisplay.getDefaultDisplay().getSize(size);
		// Each display rotation paired with the code the game receives for it.
		int[][] cases = {{Surface.ROTATION_0, 1}, {Surface.ROTATION_90, 4}, {Surface.ROTATION_180, 2}, {Surface.ROTATION_270, 8}};
		for (int[] c : cases) {
			natives.clear();
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(c[0]);
			ShadowDisplay.getDefaultDisplay().getSize(size);
			// A configuration change is expected to pass the game that code plus the display's
			// current size.
			controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
			assertEquals(Arrays.asList("orientation " + c[1] + " " + size.x + "x" + size.y), natives);
		}
	}

	@Test
	public void uuidIsFreshEachCall() throws Exception {
		String a = (String) call("getUUID");
		// Parsing and printing back gives the same text only for a canonical UUID string.
		assertEquals(a, UUID.fromString(a).toString());
		assertNotEquals(a, call("getUUID"));
	}

	@Test
	public void eventsReachTheAnalyticsService() throws Exception {
		call("logEvent", "level_done");
		// The two-argument form takes a flat array of alternating keys and values.
		call("logEvent", "score", new String[] {"points", "12", "level", "3"});
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("logEvent level_done", logs.get(logs.size() - 2).msg);
		String last = logs.get(logs.size() - 1).msg;
		assertTrue(last, last.startsWith("logEvent score {") && last.contains("points=12") && last.contains("level=3"));
	}

	@Test
	public void desEncryptAndDecrypt() throws Exception {
		byte[] key = "8bytekey".getBytes();
		// DES needs an 8-byte key; the output must open with a plain "DES" cipher under the same
		// key.
		byte[] sealed = (byte[]) call("encrypt", "hello", key);
		Cipher des = Cipher.getInstance("DES");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		assertEquals("hello", new String(des.doFinal(sealed), "UTF-8"));

		// Encrypted without padding, so the test feeds decrypt blocks that end in zero bytes.
		// Decrypt is expected to strip them: 11 characters plus 5 zeros give "hello world", and an
		// exact 8-byte block comes back whole.
		Cipher zeroPadded = Cipher.getInstance("DES/ECB/NoPadding");
		zeroPadded.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		assertEquals("hello world", call("decrypt", zeroPadded.doFinal("hello world\0\0\0\0\0".getBytes("ISO-8859-1")), key));
		assertEquals("8 chars!", call("decrypt", zeroPadded.doFinal("8 chars!".getBytes("ISO-8859-1")), key));
		assertEquals("A", call("decrypt", zeroPadded.doFinal("A\0\0\0\0\0\0\0".getBytes("ISO-8859-1")), key));

		// With a key shorter than DES needs, encrypt gives null and decrypt gives an empty string.
		assertNull(call("encrypt", "hello", "short".getBytes()));
		assertEquals("", call("decrypt", sealed, "short".getBytes()));
	}

	@Test
	public void openUrlStartsAView() throws Exception {
		call("openURL", "https://example.org/help");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.parse("https://example.org/help"), next.getData());
	}

	// openWebView is expected to add a container as the last child of the content view, with the
	// web view as its first child, loading the named page from the app's assets.
	private WebView openWebView() throws Exception {
		call("openWebView", "help/index.html");
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals("file:///android_asset/help/index.html", shadowOf(web).getLastLoadedUrl());
		return web;
	}

	@Test
	public void webViewLinks() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Each special page name maps to one native scene call, and following it removes the web
		// view, leaving only the game in the content view.
		String[][] scenes = {{"back.html", "pop"}, {"home.html", "home"}, {"settings.html", "settings"}};
		for (String[] s : scenes) {
			WebView web = openWebView();
			natives.clear();
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help/" + s[0]));
			assertEquals(Arrays.asList(s[1]), natives);
			assertEquals(1, content.getChildCount());
		}
		WebView web = openWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		final boolean[] refused = {false};
		// A login request from any site is refused without sending credentials.
		client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			@Override public void proceed(String user, String password) { fail("account sent to example.org"); }
			@Override public void cancel() { refused[0] = true; }
		}, "example.org", "Restricted");
		assertTrue(refused[0]);
		// Links that are not asset pages are handed to the system as view intents and not loaded
		// in the web view.
		for (String out : new String[] {"http://example.org/", "mailto:team@example.org"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, out));
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals(Uri.parse(out), next.getData());
		}
		// Other asset pages load inside the web view, which stays open.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/help/page2.html"));
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void googleAuthDialogHandsTheTokenPageToTheGame() throws Exception {
		// Opens the login dialog on the given page; the user and password passed here are what the
		// dialog later answers login requests with.
		call("googAuth", "http://127.0.0.1/auth", "user", "secret");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(com.solritro.SolritroPremium.R.id.authwebview);
		assertEquals("http://127.0.0.1/auth", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		final String[] answered = new String[2];
		client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				answered[0] = user;
				answered[1] = password;
			}
		}, "127.0.0.1", "Restricted");
		assertArrayEquals(new String[] {"user", "secret"}, answered);

		// A page finishing without a token in its address leaves the dialog open.
		client.onPageFinished(web, "http://127.0.0.1/auth/done");
		assertTrue(dialog.isShowing());
		// Once the address carries a token, the dialog runs script that passes the page text to
		// the bridge object and closes itself.
		client.onPageFinished(web, "http://127.0.0.1/auth/done?token=abc");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.interface.setText("));
		assertFalse(dialog.isShowing());

		Object page = shadowOf(web).getJavascriptInterface("interface");
		Method setText = page.getClass().getMethod("setText", String.class);
		// The annotation is what makes setText callable from page script; it forwards the text to
		// the game's auth callback.
		assertTrue(setText.isAnnotationPresent(JavascriptInterface.class));
		setText.invoke(page, "{\"token\":\"abc\"}");
		assertEquals(Arrays.asList("auth {\"token\":\"abc\"}"), natives);
	}
}
