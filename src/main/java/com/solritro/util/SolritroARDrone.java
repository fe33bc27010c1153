/*
 * Connects an Android app to ARSDK minidrones over BLE and exposes piloting commands, with all
 * state held in static fields shared by the callbacks and static methods. The constructor must run
 * first: it sets the context, instance, device list and discovery callbacks. startConnection
 * registers the list receiver and binds the discovery service. Each list broadcast rebuilds the
 * device-name list and, when no controller exists, creates one and starts it on a background
 * thread. Controller callbacks and the command methods update the status text, the numeric state
 * and the battery level that the getters report.
 */
package com.solritro.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceBLEService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiver;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiverDelegate;
import com.parrot.arsdk.arsal.ARSALPrint;
import com.parrot.rollingspiderpiloting.DeviceController;
import com.parrot.rollingspiderpiloting.DeviceControllerListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Interface to Parrot MiniDrone devices.
 *
 * Drone state codes: 0 hovering, 1 flying, 2 taking off, 3 landing,
 * 4 landed, 5 emergency cut off, 6 rolling.
 */
public class SolritroARDrone implements DeviceControllerListener, ARDiscoveryServicesDevicesListUpdatedReceiverDelegate {

    /**
     * Set by the constructor and used for the application context when binding, for the broadcast
     * manager and for new controllers, so static methods that touch it fail with a
     * NullPointerException before any instance exists.
     */
    private static Context  sContext;

    /**
     * Non-null from creation in the list update until a stop thread or a failed start clears it.
     * The piloting commands check only this, not the ready flag, so they can send while a start is
     * still running.
     */
    private static DeviceController sARDeviceController;
    /**
     * True only after start succeeds. It gates the teardown in stopDeviceController,
     * disconnectCurrentDeviceId and setPreferredDeviceId, and it gates what getConnectedDeviceId
     * reports.
     */
    private static boolean sARDeviceControllerReady;
    private static ARDiscoveryDeviceService sARDiscoveryService;
    /**
     * The most recently constructed instance. It is the controller listener and the list
     * receiver's delegate, and it is the lock that getDeviceIds shares with the list update.
     */
    private static SolritroARDrone sInstance;
    /**
     * Uses the codes in the class comment; 4 (landed) is also used for every disconnected case.
     */
    private static int sDroneState;
    /**
     * Empty when nothing is connected, and set to the device name as soon as a controller is
     * created, before start finishes.
     */
    private static String sConnectedDeviceId;
    /**
     * Null means take the first BLE device found. Any other value must equal a listed device name
     * exactly, so "disconnect" blocks auto-connect.
     */
    private static String sPreferredDeviceId;
    private static String sStatusText;
    /**
     * Zero until the first battery report. While zero, the status strings leave out the
     * percentage.
     */
    private static int sDroneBattery;
    /**
     * Altitude limit in meters. The constructor sets it to 3.0, and takeoff sends it again each
     * time.
     */
    private static float sMaxAltitude;

    private static ARDiscoveryService arDiscoveryService;
    private static ServiceConnection arDiscoveryServiceConnection;
    private static BroadcastReceiver arDiscoveryServicesDevicesListUpdatedReceiver;

    /**
     * Names of the BLE devices from the latest list update, in discovery order. It is cleared by
     * each update, start and stop.
     */
    private static ArrayList<String> sDevices;

    /**
     * Set only once a service object is in hand (connect callback or resume), not when bindService
     * is called.
     */
    private static boolean arDiscoveryServiceBound = false;
    /**
     * Kept after onServiceDisconnected and cleared only by the unbind thread in stopConnection.
     * While it is non-null and the service is unbound, startConnection takes the resume path
     * instead of binding again.
     */
    private static IBinder discoveryServiceBinder;

    static {
        // Runs once at class initialization, so the native libraries are loaded before any
        // instance, controller or discovery code runs; a library that cannot be found throws
        // UnsatisfiedLinkError here.
        System.loadLibrary("arsal");
        System.loadLibrary("arsal_android");
        System.loadLibrary("arnetworkal");
        System.loadLibrary("arnetworkal_android");
        System.loadLibrary("arnetwork");
        System.loadLibrary("arnetwork_android");
        System.loadLibrary("arcommands");
        System.loadLibrary("arcommands_android");
        System.loadLibrary("ardiscovery");
        System.loadLibrary("ardiscovery_android");
        ARSALPrint.enableDebugPrints();
    }

    //  Implements the DeviceControllerListener callback methods

    @Override
    public void onDisconnect ()
    {
        // stopDeviceController clears the device list, the connected id and the preference. If the
        // link was ready, it also sends an emergency and stops the controller on a new thread.
        Log.d("TYNKERBOTS", "on disconnect");
        stopDeviceController();
        sDroneState = 4;
        sARDeviceControllerReady = false;
    }

    /**
     * percent is a signed byte, and any value below 10 selects the low-power text; for example 8
     * gives "Connected (id) [8%]: Power level too low".
     */
    @Override
    public void onUpdateBattery(byte percent) {
        Log.d("TYNKERBOTS", "drone battery = " + percent);
        sDroneBattery = percent;
        if(sDroneBattery < 10)
        {
            sStatusText = "Connected ("+ sConnectedDeviceId+") ["+ sDroneBattery +"%]: Power level too low";
        }
        else
        {
            sStatusText = "Connected ("+ sConnectedDeviceId+") ["+percent+"%]: Connected to drone";
        }
    }

    /**
     * Maps each listed flying state to a state code and a status text. A state not listed leaves
     * both unchanged.
     */
    @Override
    public void onFlyingStateChanged(ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM state)
    {
        switch (state) {
            case ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED:
                // With no battery report yet (0), the text drops the bracket, as in "Connected
                // (id): Landed".
                if(sDroneBattery > 0) {
                    sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Landed";
                }
                else
                {
                    sStatusText = "Connected (" + sConnectedDeviceId + "): Landed";
                }
                sDroneState = 4;
                Log.d("Drone", "ARDrone landed");
                break;
            case ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING:
                if(sDroneBattery > 0) {
                    sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Hovering";
                }
                else
                {
                    sStatusText = "Connected (" + sConnectedDeviceId + "): Hovering";
                }
                sDroneState = 0;
                Log.d("Drone", "ARDrone hovering");
                break;
            case ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING:
                if(sDroneBattery > 0) {
                    sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Flying";
                }
                else
                {
                    sStatusText = "Connected (" + sConnectedDeviceId + "): Flying";
                }
                sDroneState = 1;
                Log.d("Drone", "ARDrone flying");
                break;
            case ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDING:
                if(sDroneBattery > 0) {
                    sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Landing";
                }
                else
                {
                    sStatusText = "Connected (" + sConnectedDeviceId + "): Landing";
                }
                sDroneState = 3;
                Log.d("Drone", "ARDrone landing");
                break;
            case ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ROLLING:
                if(sDroneBattery > 0) {
                    sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Rolling";
                }
                else
                {
                    sStatusText = "Connected (" + sConnectedDeviceId + "): Rolling";
                }
                sDroneState = 6;
                Log.d("Drone", "ARDrone rolling");
                break;
            case ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_EMERGENCY:
                if(sDroneBattery > 0) {
                    sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Emergency cut off";
                }
                else
                {
                    sStatusText = "Connected (" + sConnectedDeviceId + "): Emergency cut off";
                }
                sDroneState = 5;
                Log.d("Drone", "ARDrone emergency cut off");
                break;
            case ARCOMMANDS_MINIDRONE_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_TAKINGOFF:
                if(sDroneBattery > 0) {
                    sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Taking off";
                }
                else
                {
                    sStatusText = "Connected (" + sConnectedDeviceId + "): Taking off";
                }
                sDroneState = 2;
                Log.d("Drone", "ARDrone taking off");
                break;
        }
    }

    // Implements the ARDiscoveryServicesDevicesListUpdatedReceiverDelegate callback methods

    @Override
    public synchronized void onServicesDevicesListUpdated() {
        // Synchronized on the instance, so calls from the receiver, from setPreferredDeviceId and
        // from the failed-start thread run one at a time, and getDeviceIds never sees a
        // half-filled list. If the service is not bound, the list stays empty and nothing
        // connects.
        Log.d("TYNKERBOTS", "devices list updated:"+arDiscoveryServiceBound);
        sDevices.clear();
        if(arDiscoveryServiceBound)
        {
            Log.d("TYNKERBOTS", "    service bound - fetching devices");
            List<ARDiscoveryDeviceService> deviceList = new ArrayList<ARDiscoveryDeviceService> ();
            // The service may return null; that case and an empty list are handled the same way.
            List<ARDiscoveryDeviceService> devices = arDiscoveryService.getDeviceServicesArray();
            Log.d("TYNKERBOTS", "    number in list: "+(devices == null ? 0 : devices.size()));
            if((devices == null) || (devices.size() == 0))
            {
                Log.d("TYNKERBOTS", "No drones found");
            }
            else
            {
                // Get the drones that are BLE devices

                Iterator<ARDiscoveryDeviceService> iter = devices.iterator();
                while (iter.hasNext()) {
                    ARDiscoveryDeviceService currentService = iter.next();

                    // Only BLE devices are kept, both for connecting and for the names
                    // getDeviceIds returns.
                    if (currentService.getDevice() instanceof ARDiscoveryDeviceBLEService) {
                        deviceList.add(currentService);
                        sDevices.add(currentService.getName());
                        Log.d("TYNKERBOTS", "    device: " + currentService.getName());
                    }
                }

                // If not already connected, connect to the preferred device,
                // or to the first one found when no device is preferred

                if((sARDeviceController == null) && (sConnectedDeviceId != null))
                {
                    // Auto-connect runs only when there is no controller and sConnectedDeviceId is
                    // non-null. It is "" from the constructor and after a stop, disconnect or
                    // failed start. A preferred id that matches no listed name, such as
                    // "disconnect", leaves service null, so nothing connects.
                    ARDiscoveryDeviceService service = null;
                    // Names are compared with equals, and the first match in discovery order wins
                    // when two devices share a name.
                    if(sPreferredDeviceId != null)
                    {
                        for(int i = 0; i < deviceList.size(); ++i)
                        {
                            if(deviceList.get(i).getName().equals(sPreferredDeviceId)) {
                                service = deviceList.get(i);
                                break;
                            }
                        }
                    }
                    else if(!deviceList.isEmpty())
                    {
                        // With no preference, the first BLE device in discovery order is taken.
                        service = deviceList.get(0);
                    }

                    if(service != null) {
                        // The controller and id are set before start runs. A list update arriving
                        // meanwhile then finds a non-null controller and does not create a second
                        // one.
                        sARDeviceController = new DeviceController(sContext, service);
                        sConnectedDeviceId = service.getName();
                        sStatusText = "Disconnected: Connecting to "+sConnectedDeviceId;
                        Log.d("TYNKERBOTS", "connecting to "+sConnectedDeviceId);
                        // The listener is attached before start, so battery, state and disconnect
                        // callbacks from the connection reach this class.
                        sARDeviceController.setListener(sInstance);

                        // Start the device controller on a background thread

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A true return is treated as failure. start runs on this thread,
                                // so the list update that created the controller returns without
                                // waiting.
                                boolean failed = sARDeviceController.start();
                                if(failed)
                                {
                                    Log.d("TYNKERBOTS", "failed to start controller");
                                    sStatusText = "Disconnected: Could not connect to drone. Try resetting drone";
                                    sDroneState = 4;

                                    // Clearing the controller and id, then running the list update
                                    // again, retries from the current list. With an unchanged
                                    // preference and list, the same drone is tried again.
                                    sConnectedDeviceId = "";
                                    sARDeviceController = null;
                                    sARDeviceControllerReady = false;
                                    sConnectedDeviceId = "";
                                    sInstance.onServicesDevicesListUpdated();
                                }
                                else
                                {
                                    if(sDroneBattery > 0) {
                                        sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Connected to drone";
                                    }
                                    else
                                    {
                                        sStatusText = "Connected (" + sConnectedDeviceId + "): Connected to drone";
                                    }
                                    // Success leaves the state at landed and sets the ready flag.
                                    // That flag is set only here.
                                    sDroneState = 4;
                                    sARDeviceControllerReady = true;

                                    // Send the current date and time to the device

                                    Date currentDate = new Date(System.currentTimeMillis());
                                    sARDeviceController.sendDate (currentDate);
                                    sARDeviceController.sendTime(currentDate);

                                    Log.d("TYNKERBOTS", "started controller");
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    private native static void nativeConnectedCallback(String s);

    /**
     * Constructor
     * @param context Android context
     */
    public SolritroARDrone (Context context) {
        // Resets every shared static field, so a new instance discards the status, ids and device
        // list of the previous one. It builds the receiver and service callbacks but neither
        // registers nor binds them; startConnection does that.
        Log.d("TYNKERBOTS", "startup");
        sContext = context;
        sInstance = this;
        sStatusText = "";
        sDroneState = 4;
        sMaxAltitude = 3.0f;
        sARDeviceControllerReady = false;
        sPreferredDeviceId = null;
        sConnectedDeviceId = "";
        sDevices = new ArrayList<String> ();

        // The receiver forwards list broadcasts to onServicesDevicesListUpdated on the current
        // instance.
        arDiscoveryServicesDevicesListUpdatedReceiver = new ARDiscoveryServicesDevicesListUpdatedReceiver(sInstance);

        arDiscoveryServiceConnection = new ServiceConnection() {
            // The cast to the service's local binder means this only works with the in-process
            // discovery service. Starting discovery is what later produces list broadcasts.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("TYNKERBOTS", "service connected");
                sStatusText = "Disconnected: Searching for drones";
                sDroneState = 4;
                discoveryServiceBinder = service;
                arDiscoveryService = ((ARDiscoveryService.LocalBinder) discoveryServiceBinder).getService();
                arDiscoveryServiceBound = true;
                arDiscoveryService.start();
            }

            // The binder field is kept here, so the next startConnection resumes through it
            // instead of binding again.
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("TYNKERBOTS", "service disconnected");
                sStatusText = "Disconnected: Could not find drones";
                sDroneState = 4;
                arDiscoveryService = null;
                arDiscoveryServiceBound = false;
            }
        };
    }

    /**
     * Clears the preference, so the next list update auto-connects to the first drone found. When
     * the service is already bound, nothing else happens.
     */
    public static void startConnection()
    {
        Log.d("TYNKERBOTS", "start connection");
        sDevices.clear();
        sPreferredDeviceId = null;
        if(! arDiscoveryServiceBound) {

            sStatusText = "Disconnected: Starting search";

            sARDeviceControllerReady = false;

            Log.d("TYNKERBOTS", "initialize");

            // Register the receiver that is notified when the list of found drones changes
            LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(sContext.getApplicationContext());

            // The filter matches only this action name, so list updates arrive only if the
            // discovery service broadcasts with exactly this action.
            localBroadcastMgr.registerReceiver(arDiscoveryServicesDevicesListUpdatedReceiver,
                    new IntentFilter("kARDiscoveryServiceNotificationServicesDevicesListUpdated"));

            // If we don't have a binder then we do the first time initialization
            if(discoveryServiceBinder == null) {
                Intent i = new Intent(sContext.getApplicationContext(), ARDiscoveryService.class);
                // Binding completes asynchronously, and the bound flag becomes true only in
                // onServiceConnected.
                sContext.getApplicationContext().bindService(i, arDiscoveryServiceConnection, Context.BIND_AUTO_CREATE);
                Log.d("TYNKERBOTS", "init services create");
            } else { // If we have a binder then this is a resume, so we just start the service
                // No connect callback arrives on this path, so the bound flag and service are set
                // here directly.
                sStatusText = "Disconnected: Searching for drones";
                sDroneState = 4;
                arDiscoveryServiceBound = true;
                arDiscoveryService = ((ARDiscoveryService.LocalBinder) discoveryServiceBinder).getService();
                arDiscoveryService.start();
                Log.d("TYNKERBOTS", "init services resume");
            }
        }
    }

    /**
     * An emergency is sent before the stop, and the stop and the clearing of the controller run on
     * a new thread, so the caller returns at once. If the link is not yet ready, the controller is
     * left as it is. The ids and ready flag are cleared right away.
     */
    public static void stopDeviceController()
    {
        sDevices.clear();
        if(sARDeviceControllerReady) {
            sARDeviceController.sendEmergency();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sARDeviceController.stop();
                    sARDeviceController = null;
                }
            }).start();
        }

        sARDeviceControllerReady = false;
        sConnectedDeviceId = "";
        sPreferredDeviceId = null;
    }

    /**
     * The controller is stopped first, and the receiver is unregistered before unbinding, so no
     * list update triggers a new connection during teardown.
     */
    public static void stopConnection()
    {
        Log.d("TYNKERBOTS", "close connection");

        stopDeviceController();

        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(sContext.getApplicationContext());
        localBroadcastMgr.unregisterReceiver(arDiscoveryServicesDevicesListUpdatedReceiver);

        if(arDiscoveryServiceBound)
        {
            // Cleared before the thread starts, so a second call in quick succession skips the
            // unbind.
            arDiscoveryServiceBound = false;

            Log.d("TYNKERBOTS", "close connection perform");
            sStatusText = "Disconnected: Stopped connection";
            sDroneState = 4;

            new Thread(new Runnable() {
                    @Override
                    public void run () {
                        try {
                            // Android throws IllegalArgumentException when unbinding a connection
                            // that is not bound, which can happen after the service has
                            // disconnected.
                            sContext.getApplicationContext().unbindService(arDiscoveryServiceConnection);
                        } catch (IllegalArgumentException e) {
                            // ignore for now...
                        }
                        arDiscoveryServiceBound = false;
                        discoveryServiceBinder = null;
                        arDiscoveryService = null;
                        Log.d("TYNKERBOTS", "close connection done");
                    };
                }).start();    
        }
    }

    /**
     * True only between a successful start and the next stop, disconnect or device switch.
     */
    public static boolean isConnected () {
        return sARDeviceControllerReady;
    }

    public static String getStatusText() {
        return sStatusText;
    }

    /**
     * Returns an empty string while a connection is still starting, even though the status text
     * already names the device.
     */
    public static String getConnectedDeviceId () {
        return sARDeviceControllerReady ? sConnectedDeviceId : "";
    }

    public static int getState () {
        return sDroneState;
    }

    /**
     * Unlike stopDeviceController, it keeps the device list and sets the "disconnect" preference,
     * so later list updates do not reconnect until setPreferredDeviceId or startConnection changes
     * it.
     */
    public static void disconnectCurrentDeviceId () {
        if(sARDeviceControllerReady) {
            Log.d("TYNKERBOTS", "stop current connection");
            sARDeviceController.sendEmergency();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sARDeviceController.stop();
                    sARDeviceController = null;
                    sStatusText = "Disconnected: Stopped connection";
                    sDroneState = 4;
                }
            }).start();
        }

        sARDeviceControllerReady = false;
        sConnectedDeviceId = "";
        sPreferredDeviceId = "disconnect";
    }

    /**
     * When no ready link exists, the preference applies at once and the list update runs on the
     * caller's thread; it connects only if no controller exists. For example, calling it with "X"
     * while linked to "Y" sends an emergency to "Y". A thread then stops "Y", sets "X" and runs
     * the update, which connects to "X" if it is listed. A null id means the first device.
     */
    public static void setPreferredDeviceId (final String droneId) {
        if(sARDeviceControllerReady) {
            Log.d("TYNKERBOTS", "stop current connection");
            sARDeviceController.sendEmergency();
            sARDeviceControllerReady = false;
            sConnectedDeviceId = "";
            // Until the background thread applies droneId, "disconnect" matches no device, so list
            // updates arriving during teardown do not reconnect. These are set before the thread
            // starts, so they cannot overwrite the connection it makes.
            sPreferredDeviceId = "disconnect";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sARDeviceController.stop();
                    sARDeviceController = null;
                    sStatusText = "Disconnected: Stopped connection";
                    sDroneState = 4;
                    
                    Log.d("TYNKERBOTS", "preferred id: " + droneId);
                    sPreferredDeviceId = droneId;
                    sInstance.onServicesDevicesListUpdated();
                }
            }).start();

        } else {
            
            Log.d("TYNKERBOTS", "preferred id: " + droneId);
            sPreferredDeviceId = droneId;
            sInstance.onServicesDevicesListUpdated();
            
        }
    }

    public static String[] getDeviceIds () {
        // Returns a copy, so later list updates do not change an array already handed out.
        // The list update refills the list holding this same lock, so the copy sees a whole list.
        synchronized (sInstance) {
            String[] deviceIds = new String[sDevices.size()];
            for(int i = 0; i < sDevices.size(); ++i)
            {
                deviceIds[i] = sDevices.get(i);
            }
            return deviceIds;
        }
    }

    /**
     * The last reported percentage, or 0 before any report.
     */
    public static int getBatteryLevel()
    {
        return sDroneBattery;
    }

    /**
     * Sent whenever a controller exists, even before start has succeeded.
     */
    public static void emergency()
    {
        if(sARDeviceController != null)
        {
            sARDeviceController.sendEmergency();
        }
    }

    /**
     * The stored altitude limit is sent again before each takeoff, so a limit set while
     * disconnected still takes effect. The state and text change at once, before the drone
     * confirms.
     */
    public static void takeoff()
    {
        if(sARDeviceController != null) {
            if(sDroneBattery > 0) {
                sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Taking off";
            }
            else
            {
                sStatusText = "Connected (" + sConnectedDeviceId + "): Taking off";
            }
            sDroneState = 2;
            sARDeviceController.setMaxAltitude(sMaxAltitude);
            sARDeviceController.sendTakeoff();
        }
    }

    public static void land()
    {
        if(sARDeviceController != null) {
            if(sDroneBattery > 0) {
                sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Landing";
            }
            else
            {
                sStatusText = "Connected (" + sConnectedDeviceId + "): Landing";
            }
            sDroneState = 3;
            sARDeviceController.sendLanding();
        }
    }

    /**
     * Zeroes every axis and the flag, then sends one command. The state is set to hovering
     * locally, without waiting for the drone to report it.
     */
    public static void stop()
    {
        if(sARDeviceController != null) {
            sARDeviceController.setYaw((byte) 0);
            sARDeviceController.setGaz((byte) 0);
            sARDeviceController.setFlag((byte) 0);
            sARDeviceController.setPitch((byte) 0);
            sARDeviceController.setFlag((byte) 0);
            sARDeviceController.setRoll((byte) 0);
            sARDeviceController.sendPCMD();
            sDroneState = 0;
        }
    }


    /**
     * Always stored. It is pushed at once only when a controller exists, and otherwise sent at the
     * next takeoff.
     */
    public static void setMaxAltitude(float fMeters)
    {
        sMaxAltitude = fMeters;
        if(sARDeviceController != null)
        {
            sARDeviceController.setMaxAltitude(fMeters);
        }
    }

    public static float getMaxAltitude()
    {
        return sMaxAltitude;
    }

    /**
     * Flag 1 enables the pitch and roll values. The speed is cast to a byte, so 100 sends 100 but
     * 200 wraps to -56.
     */
    public static void forward (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setFlag((byte) 1);
            sARDeviceController.setPitch((byte) iSpeed);
            sARDeviceController.sendPCMD();
        }
    }

    /**
     * Pitch is negated before the byte cast; for example 50 sends -50.
     */
    public static void backward (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setFlag((byte) 1);
            sARDeviceController.setPitch((byte) -iSpeed);
            sARDeviceController.sendPCMD();
        }
    }

    /**
     * Left is negative roll and right is positive roll, with the same byte cast as pitch.
     */
    public static void left (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setFlag((byte) 1);
            sARDeviceController.setRoll((byte) - iSpeed);
            sARDeviceController.sendPCMD();
        }
    }

    public static void right (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setFlag((byte) 1);
            sARDeviceController.setRoll((byte) iSpeed);
            sARDeviceController.sendPCMD();
        }
    }

    /**
     * Only gaz is set here; the flag and the other axes stay as earlier calls left them when the
     * command is sent.
     */
    public static void up (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setGaz((byte) iSpeed);
            sARDeviceController.sendPCMD();
        }
    }

    public static void down (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setGaz((byte) -iSpeed);
            sARDeviceController.sendPCMD();
        }
    }

    /**
     * Yaw is negative for left and positive for right, and the speed is cast to a byte.
     */
    public static void rotateLeftAtSpeed (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setYaw((byte) -iSpeed);
            sARDeviceController.sendPCMD();
        }
    }

    public static void rotateRightAtSpeed (int iSpeed)
    {
        if(sARDeviceController != null) {
            sARDeviceController.setYaw((byte) iSpeed);
            sARDeviceController.sendPCMD();
        }
    }


    /**
     * Code 1 flips back, 2 left, 3 right, and any other value, including 0, flips front. The state
     * is set locally to flying before the flip is sent.
     */
    public static void performAnimation (int eAnimation)
    {
        if(sARDeviceController != null) {
            if(sDroneBattery > 0) {
                sStatusText = "Connected (" + sConnectedDeviceId + ") [" + sDroneBattery + "%]: Performing animation";
            }
            else
            {
                sStatusText = "Connected (" + sConnectedDeviceId + "): Performing animation";
            }
            sDroneState = 1;
            ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM direction;
            switch(eAnimation)
            {
                default:
                    direction = ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_FRONT;
                    break;
                case 1:
                    direction = ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_BACK;
                    break;
                case 2:
                    direction = ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_LEFT;
                    break;
                case 3:
                    direction = ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_RIGHT;
                    break;
            }

            sARDeviceController.sendAnimation(direction);
        }
    }
}
