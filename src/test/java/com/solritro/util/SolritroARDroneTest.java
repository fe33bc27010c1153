/*
 * Drives SolritroARDrone's static connection, flight and status API against drones that each test
 * puts on the air, with the premium Solritro activity as host and a Robolectric-built
 * ARDiscoveryService bound for it. setUp resets the drones, builds the host and the service, and
 * snapshots the live threads. connect and settle then wait for every thread started since that
 * snapshot and drain the main looper, so results posted from those threads are in place before the
 * assertions. Status text reads "<link> (<id>) [<battery>%]: <message>". getState is pinned as 4
 * after connecting, landing or losing the link, 0 when hovering or stopped, 1 while moving or
 * flipping, and 5 after emergency.
 */
package com.solritro.util;

import static com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.parrot.rollingspiderpiloting.Drone;
import com.solritro.SolritroPremium.Solritro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SolritroARDroneTest {
    /**
     * This is the exact status expected once connecting to a listed drone that no longer answers.
     * failedStartAsksToResetTheDrone polls for it.
     */
    private static final String FAILED = "Disconnected: Could not connect to drone. Try resetting drone";
    private ActivityController<Solritro> host;
    private ARDiscoveryService discovery;
    /**
     * Static so the static settle can read it. It is filled at the end of setUp, so threads
     * started by the host and the service are never waited on.
     */
    private static Set<Thread> older;

    @Before
    public void setUp() {
        // Drone is driven through static calls, so it is reset before this test's host is built.
        Drone.reset();
        host = Robolectric.buildActivity(Solritro.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        discovery = Robolectric.buildService(ARDiscoveryService.class).create().get();
        // Any bindService to the ARDiscoveryService component now gets this instance's binder. The
        // tests later restart that same instance with discovery.start().
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ARDiscoveryService.class), discovery.onBind(null));
        older = threads();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The host is paused and stopped before settle, so the work this starts, and what it
        // posts, ends within this test.
        host.pause().stop();
        settle();
    }

    // Waits (bounded) for the threads SolritroARDrone starts and runs what they post to the main looper.
    private static void settle() throws InterruptedException {
        // Each pass drains the main looper, then joins, for up to a second each, every live thread
        // named "Thread-N" that is not in the setUp snapshot. Work a joined thread posted is
        // drained at the start of the next pass. The loop ends on the first pass that finds no
        // such thread, or after five seconds.
        long end = System.currentTimeMillis() + 5000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread t : threads()) {
                if (t.getName().startsWith("Thread-") && !older.contains(t) && t.isAlive()) {
                    t.join(1000);
                    busy = true;
                }
            }
        }
    }

    // The threads started and not yet ended in this group (a thread joins its group when started).
    private static Set<Thread> threads() {
        // enumerate drops threads beyond the array's length, so 16 slots are added to
        // activeCount's estimate. Only the first n entries are filled.
        Thread[] all = new Thread[Thread.activeCount() + 16];
        int n = Thread.currentThread().getThreadGroup().enumerate(all);
        return new HashSet<>(Arrays.asList(all).subList(0, n));
    }

    /**
     * settle follows so the connection work on other threads and on the main looper is done before
     * anything is asserted.
     */
    private static void connect() throws InterruptedException {
        SolritroARDrone.startConnection();
        settle();
    }

    @Test
    public void d1_startConnectionConnectsFirstBleDroneAndSendsDateAndTime() throws Exception {
        Drone.putOnAir("Wifi_W", false, 90);
        Drone a = Drone.putOnAir("RS_A", true, 80);
        Drone.putOnAir("RS_B", true, 70);
        connect();
        // Only the drones put on air with true are listed. RS_A, the first of them, is connected
        // even though Wifi_W has more battery. The drone must also have received a date, and its
        // time must equal that date.
        assertArrayEquals(new String[] {"RS_A", "RS_B"}, SolritroARDrone.getDeviceIds());
        assertTrue(SolritroARDrone.isConnected());
        assertEquals("RS_A", SolritroARDrone.getConnectedDeviceId());
        assertEquals(4, SolritroARDrone.getState());
        assertEquals("Connected (RS_A) [80%]: Connected to drone", SolritroARDrone.getStatusText());
        assertNotNull(a.date);
        assertEquals(a.date, a.time);
    }

    @Test
    public void d2_preferredDisconnectAndStop() throws Exception {
        Drone.putOnAir("RS_A", true, 80);
        Drone b = Drone.putOnAir("RS_B", true, 70);
        connect();
        // A preferred id different from the connected one moves the link to it. The date RS_B
        // received shows the connect ran again.
        SolritroARDrone.setPreferredDeviceId("RS_B");
        settle();
        assertEquals("RS_B", SolritroARDrone.getConnectedDeviceId());
        assertNotNull(b.date);

        SolritroARDrone.disconnectCurrentDeviceId();
        settle();
        assertFalse(SolritroARDrone.isConnected());
        // After disconnectCurrentDeviceId the id reads as the empty string, not null.
        assertEquals("", SolritroARDrone.getConnectedDeviceId());
        assertEquals("Disconnected: Stopped connection", SolritroARDrone.getStatusText());

        // stopConnection empties the device list. The preference for RS_B does not carry past it,
        // since the next connect picks RS_A again.
        SolritroARDrone.stopConnection();
        settle();
        assertEquals(0, SolritroARDrone.getDeviceIds().length);
        connect();
        assertEquals("RS_A", SolritroARDrone.getConnectedDeviceId());
    }

    @Test
    public void d3_flightCommandsReachTheDrone() throws Exception {
        Drone a = Drone.putOnAir("RS_A", true, 80);
        connect();
        // By takeoff the drone holds the 2.5 set here, and state reads 0 with the Hovering
        // message.
        SolritroARDrone.setMaxAltitude(2.5f);
        SolritroARDrone.takeoff();
        assertEquals(2.5f, a.maxAltitude, 0);
        assertEquals(2.5f, SolritroARDrone.getMaxAltitude(), 0);
        assertEquals(0, SolritroARDrone.getState());
        assertEquals("Connected (RS_A) [80%]: Hovering", SolritroARDrone.getStatusText());

        // These are checked without settle, so each command reaches the drone within the call.
        // Each call sets one signed axis and keeps the rest: forward and backward set pitch, left
        // and right set roll (left negative), up and down set gaz, and rotate sets yaw (left
        // negative). flag reads 1 during any move.
        SolritroARDrone.forward(20);
        SolritroARDrone.left(15);
        SolritroARDrone.up(10);
        SolritroARDrone.rotateLeftAtSpeed(30);
        assertArrayEquals(new byte[] {1, 20, -15, 10, -30}, new byte[] {a.flag, a.pitch, a.roll, a.gaz, a.yaw});
        assertEquals(1, SolritroARDrone.getState());
        SolritroARDrone.backward(20);
        SolritroARDrone.right(15);
        SolritroARDrone.down(10);
        SolritroARDrone.rotateRightAtSpeed(30);
        assertArrayEquals(new byte[] {1, -20, 15, -10, 30}, new byte[] {a.flag, a.pitch, a.roll, a.gaz, a.yaw});

        // stop zeroes all five values, flag included, and state returns to 0.
        SolritroARDrone.stop();
        assertArrayEquals(new byte[5], new byte[] {a.flag, a.pitch, a.roll, a.gaz, a.yaw});
        assertEquals(0, SolritroARDrone.getState());
        SolritroARDrone.land();
        assertEquals(4, SolritroARDrone.getState());
        assertEquals("Connected (RS_A) [80%]: Landed", SolritroARDrone.getStatusText());
        SolritroARDrone.takeoff();
        // emergency after takeoff gives state 5, while the link still reads Connected.
        SolritroARDrone.emergency();
        assertEquals(5, SolritroARDrone.getState());
        assertEquals("Connected (RS_A) [80%]: Emergency cut off", SolritroARDrone.getStatusText());
    }

    @Test
    public void d4_droneReportsBatteryAndDisconnect() throws Exception {
        Drone a = Drone.putOnAir("RS_A", true, 80);
        connect();
        SolritroARDrone.takeoff();
        // Battery changes show without settle, both in getBatteryLevel and in the bracketed
        // percent. The message here reads Connected to drone, not a flight state.
        a.setBattery(50);
        assertEquals(50, SolritroARDrone.getBatteryLevel());
        assertEquals("Connected (RS_A) [50%]: Connected to drone", SolritroARDrone.getStatusText());
        // Once dropOff has settled, the link is down and state reads 4, as after landing.
        a.dropOff();
        settle();
        assertFalse(SolritroARDrone.isConnected());
        assertEquals(4, SolritroARDrone.getState());
    }

    @Test
    public void preferredOverFirstAndDisconnectHoldsOffUntilStartConnection() throws Exception {
        Drone.putOnAir("RS_A", true, 80);
        Drone.putOnAir("RS_B", true, 70);
        connect();
        SolritroARDrone.disconnectCurrentDeviceId();
        settle();
        // A new search after disconnectCurrentDeviceId lists both drones but connects neither.
        // Only setPreferredDeviceId or startConnection resumes connecting, and after
        // startConnection the first listed drone, RS_A, is chosen again.
        discovery.start();
        settle();
        assertFalse(SolritroARDrone.isConnected());
        assertArrayEquals(new String[] {"RS_A", "RS_B"}, SolritroARDrone.getDeviceIds());

        SolritroARDrone.setPreferredDeviceId("RS_B");
        settle();
        assertEquals("RS_B", SolritroARDrone.getConnectedDeviceId());

        SolritroARDrone.disconnectCurrentDeviceId();
        settle();
        SolritroARDrone.startConnection();
        discovery.start();
        settle();
        assertEquals("RS_A", SolritroARDrone.getConnectedDeviceId());
    }

    @Test
    public void failedStartAsksToResetTheDrone() throws Exception {
        Drone.putOnAir("RS_A", true, 80);
        Drone b = Drone.putOnAir("RS_B", true, 70);
        connect();
        b.dropOff(); // gone from the air, still in the last search's list
        SolritroARDrone.setPreferredDeviceId("RS_B");
        // This polls instead of calling settle: per the comment below, retries keep going while
        // RS_B is still listed, so settle would run until its cap.
        long end = System.currentTimeMillis() + 5000;
        while (!FAILED.equals(SolritroARDrone.getStatusText()) && System.currentTimeMillis() < end) Thread.sleep(1);
        discovery.start(); // the next search no longer lists it, so the retries end
        settle();
        assertEquals(FAILED, SolritroARDrone.getStatusText());
        assertFalse(SolritroARDrone.isConnected());
        // A failed connect leaves state at 4, the same as landing or a dropped link.
        assertEquals(4, SolritroARDrone.getState());

        Drone.putOnAir("RS_B", true, 70); // back: the next search connects it
        discovery.start();
        settle();
        assertEquals("RS_B", SolritroARDrone.getConnectedDeviceId());
    }

    @Test
    public void lowBatteryWarns() throws Exception {
        Drone a = Drone.putOnAir("RS_A", true, 80);
        connect();
        // At 9% the message becomes Power level too low, while d4 shows 50% still reads Connected
        // to drone.
        a.setBattery(9);
        assertEquals("Connected (RS_A) [9%]: Power level too low", SolritroARDrone.getStatusText());
    }

    @Test
    public void eachFlipDirection() throws Exception {
        Drone a = Drone.putOnAir("RS_A", true, 80);
        connect();
        SolritroARDrone.takeoff();
        // Index 0 flips front, 1 back, 2 left and 3 right, and state reads 1 after a flip. After 7
        // the drone's flip reads FRONT, not the LEFT sent just before.
        SolritroARDrone.performAnimation(1);
        assertEquals(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_BACK, a.flip);
        assertEquals(1, SolritroARDrone.getState());
        SolritroARDrone.performAnimation(2);
        assertEquals(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_LEFT, a.flip);
        SolritroARDrone.performAnimation(3);
        assertEquals(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_RIGHT, a.flip);
        SolritroARDrone.performAnimation(0);
        assertEquals(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_FRONT, a.flip);
        SolritroARDrone.performAnimation(2);
        SolritroARDrone.performAnimation(7);
        assertEquals(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_FRONT, a.flip);
    }
}
