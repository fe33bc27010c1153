package com.solritro.util;

import android.content.Context;

import com.orbotix.ConvenienceRobot;
import com.orbotix.Ollie;
import com.orbotix.Sphero;
import com.orbotix.async.CollisionDetectedAsyncData;
import com.orbotix.async.DeviceSensorAsyncMessage;
import com.orbotix.classic.DiscoveryAgentClassic;
import com.orbotix.classic.RobotClassic;
import com.orbotix.command.ConfigureCollisionDetectionCommand;
import com.orbotix.command.GetOdometerCommand;
import com.orbotix.command.GetOdometerResponse;
import com.orbotix.command.StabilizationCommand;
import com.orbotix.command.StabilizationResponse;
import com.orbotix.command.VersioningResponse;
import com.orbotix.common.DiscoveryAgentEventListener;
import com.orbotix.common.DiscoveryException;
import com.orbotix.common.ResponseListener;
import com.orbotix.common.Robot;
import com.orbotix.common.RobotChangedStateListener;
import com.orbotix.common.internal.AsyncMessage;
import com.orbotix.common.internal.DeviceResponse;
import com.orbotix.common.sensor.Acceleration;
import com.orbotix.common.sensor.AccelerometerData;
import com.orbotix.common.sensor.AttitudeSensor;
import com.orbotix.common.sensor.DeviceSensorsData;
import com.orbotix.common.sensor.GyroData;
import com.orbotix.common.sensor.LocatorData;
import com.orbotix.common.sensor.QuaternionSensor;
import com.orbotix.common.sensor.SensorFlag;
import com.orbotix.common.sensor.ThreeAxisSensor;
import com.orbotix.le.DiscoveryAgentLE;
import com.orbotix.le.RobotLE;
import com.orbotix.subsystem.SensorControl;

import java.util.List;

/**
 * This class is the discovery, state and response listener for both robot kinds. All state is
 * static, so there is one Sphero and one Ollie slot per process.
 */
public class SolritroSphero implements DiscoveryAgentEventListener, RobotChangedStateListener, ResponseListener
{
    // State variables
    private static Context sContext;
    /**
     * The static methods register this instance as listener, so a SolritroSphero must be constructed
     * before any of them is called. A later construction replaces both sInstance and sContext.
     */
    private static SolritroSphero sInstance;

    private static ConvenienceRobot sSpheroRobot;
    private static boolean sSpheroStartedDiscovery;
    private static float sSpheroAngle;
    private static float sSpheroSpeed;
    private static String sSpheroStatusText;
    private static int sSpheroRGB;

    private static ConvenienceRobot sOllieRobot;
    private static boolean sOllieStartedDiscovery;
    private static float sOllieAngle;
    private static float sOllieSpeed;
    private static String sOllieStatusText;
    private static int sOllieRGB;
    private static String sOllieModel;

    private static float spheroAccelerometerX;
    private static float spheroAccelerometerY;
    private static float spheroAccelerometerZ;
    private static float spheroAttitudePitch;
    private static float spheroAttitudeRoll;
    private static float spheroAttitudeYaw;

    // Ollie-specific state variables
    private static float ollieAccelerometerX;
    private static float ollieAccelerometerY;
    private static float ollieAccelerometerZ;
    private static float ollieAttitudePitch;
    private static float ollieAttitudeRoll;
    private static float ollieAttitudeYaw;
    private static int iOllieCollisionXThreshold;
    private static int iOllieCollisionXSpeedThreshold;
    private static int iOllieCollisionYThreshold;
    private static int iOllieCollisionYSpeedThreshold;
    private static float fOllieCollisionInterval;
    private static long lOllieOdometer;
    private static float ollieLocationX;
    private static float ollieLocationY;
    private static float ollieVelocityX;
    private static float ollieVelocityY;
    private static float ollieQuaternion0;
    private static float ollieQuaternion1;
    private static float ollieQuaternion2;
    private static float ollieQuaternion3;
    private static float ollieGyroX;
    private static float ollieGyroY;
    private static float ollieGyroZ;
    private static boolean bOllieStarted;

    public SolritroSphero(Context pContext)
    {
        // Set context
        sContext = pContext;

        // Set instance
        sInstance = this;

        // Initialize state variables
        sSpheroStartedDiscovery = false;
        sOllieStartedDiscovery = false;

        sSpheroRGB = 255;
        sOllieRGB = 255;

        sSpheroStatusText = "";
        sOllieStatusText = "";

        // These defaults are what "initializehardware" sends unless a setter changed them first.
        iOllieCollisionXThreshold = 50;
        iOllieCollisionXSpeedThreshold = 30;
        iOllieCollisionYThreshold = 200;
        iOllieCollisionYSpeedThreshold = 0;
        fOllieCollisionInterval = 0.2f;
        lOllieOdometer = 0;
        bOllieStarted = false;
    }

    // Robot connection callbacks
    public void handleRobotsAvailable(List<Robot> pRobots)
    {
        // Connect to Sphero?
        if ((sSpheroStartedDiscovery) && (pRobots.get(0) instanceof RobotClassic))
        {
            // Only the first robot in the list is considered, so the list must not be empty.
            // Sphero is tried first and needs a RobotClassic. The Ollie branch connects whatever
            // robot is first, without a type check.
            sSpheroStatusText = "Disconnected: Sphero found";
            DiscoveryAgentClassic.getInstance().connect(pRobots.get(0));
        }

            // Connect to Ollie?
        else if (sOllieStartedDiscovery)
        {
            sOllieStatusText = "Disconnected: Ollie found";
            DiscoveryAgentLE.getInstance().connect(pRobots.get(0));
        }
    }

    // Robot state callbacks
    public void handleRobotChangedState(Robot pRobot, RobotChangedStateListener.RobotChangedStateNotificationType pType)
    {
        // What type of event happened
        switch (pType)
        {
            // Only the first robot of each kind that comes online is adopted. Later Online events
            // of the same kind are ignored until FailedConnect or Disconnected clears the field.
            case Online:
                if (pRobot instanceof RobotClassic && sSpheroRobot == null)
                {
                    sSpheroStatusText = "Connected: Sphero online";
                    sSpheroRobot = new Sphero(pRobot);
                    // The field is set before the native callback, so spheroIsConnected already
                    // returns true from inside the callback.
                    nativeSpheroConnectedCallback( "sphero" );
                }
                else if (pRobot instanceof RobotLE && sOllieRobot == null)
                {
                    sOllieStatusText = "Connected: Ollie online";
                    sOllieRobot = new Ollie(pRobot);
                    bOllieStarted = false; // a newly connected Ollie is not set up yet
                    // ollieIsConnected also compares sOllieModel, which ollieStartConnection set
                    // before discovery began.
                    nativeOllieConnectedCallback( "ollie" );
                }
                break;

            // Clearing the field makes every static command a no-op until the next Online event.
            case FailedConnect:
                if (pRobot instanceof RobotClassic)
                {
                    sSpheroStatusText = "Disconnected: Failed to connect to Sphero";
                    sSpheroRobot = null;
                }
                else if (pRobot instanceof RobotLE)
                {
                    sOllieStatusText = "Disconnected: Failed to connect to Ollie";
                    sOllieRobot = null;
                }
                break;

            case Connecting:
                if (pRobot instanceof RobotClassic)
                {
                    sSpheroStatusText = "Disconnected: Connecting to Sphero";
                }
                else if (pRobot instanceof RobotLE)
                {
                    sOllieStatusText = "Disconnected: Connecting to Ollie";
                }
                break;

            case Disconnected:
                if (pRobot instanceof RobotClassic)
                {
                    sSpheroStatusText = "Disconnected: Sphero disconnected";
                    sSpheroRobot = null;
                }
                else if (pRobot instanceof RobotLE)
                {
                    sOllieStatusText = "Disconnected: Ollie disconnected";
                    sOllieRobot = null;
                }
                break;

            default:
                break;
        }
    }

    // Response callbacks
    public void handleResponse(DeviceResponse pResponse, Robot pRobot)
    {
        // Odometer response?
        if (pResponse instanceof GetOdometerResponse)
        {
            // Get response
            GetOdometerResponse tResponse = (GetOdometerResponse)pResponse;

            // Ollie?
            if (sOllieRobot != null)
            {
                // Set last distance
                lOllieOdometer = tResponse.getDistanceInCentimeters();
            }
        }

            // Versioning response?
        else if (pResponse instanceof VersioningResponse)
        {
            // Get response
            VersioningResponse tResponse = (VersioningResponse)pResponse;

            tResponse.getVersion();
        }

            // Stabilization command response?
        else if (pResponse instanceof StabilizationResponse)
        {
        }
    }

    public void handleStringResponse(String pString, Robot pRobot)
    {

    }

    // Async callbacks
    public void handleAsyncMessage(AsyncMessage pMessage, Robot pRobot)
    {
        // Collision message?
        if (pMessage instanceof CollisionDetectedAsyncData)
        {
            // Ollie?
            if (sOllieRobot != null)
            {
                // Fire an event
                nativeOllieOnHardwareEvent();
            }
        }

            // Sensor data?
        else if (pMessage instanceof DeviceSensorAsyncMessage)
        {
            // Ollie?
            if (sOllieRobot != null)
            {
                // Get Sensor Data
                DeviceSensorAsyncMessage tMessage = (DeviceSensorAsyncMessage)pMessage;
                // Only the first entry of the async data list is read, and it is cast to
                // DeviceSensorsData. Every getter below expects its sensor to be in the mask built
                // by sendSetDataStreamingCommand, so a sensor removed from that mask must also be
                // removed here.
                DeviceSensorsData tSensorData = (DeviceSensorsData)tMessage.getAsyncData().get(0);

                // Get attitude data
                AttitudeSensor tAttitudeSensor = tSensorData.getAttitudeData();

                // Get accelerometer data
                AccelerometerData tAccelerometerData = tSensorData.getAccelerometerData();
                // The filtered acceleration is stored as float in ollieAccelerometerX, Y and Z.
                Acceleration tAcceleration = tAccelerometerData.getFilteredAcceleration();

                // Cache accelerometer values
                ollieAccelerometerX = (float)tAcceleration.x;
                ollieAccelerometerY = (float)tAcceleration.y;
                ollieAccelerometerZ = (float)tAcceleration.z;

                // Cache attitude values
                ollieAttitudePitch = tAttitudeSensor.pitch;
                ollieAttitudeRoll = tAttitudeSensor.roll;
                ollieAttitudeYaw = tAttitudeSensor.yaw;

                // Get locator data
                LocatorData tLocatorData = tSensorData.getLocatorData();

                // Cache locator values
                ollieLocationX = tLocatorData.getPositionX();
                ollieLocationY = tLocatorData.getPositionY();
                ollieVelocityX = tLocatorData.getVelocityX();
                ollieVelocityY = tLocatorData.getVelocityY();

                // Get quaternion values
                QuaternionSensor tQuaternion = tSensorData.getQuaternion();

                // Cache quaternion values
                ollieQuaternion0 = tQuaternion.q0;
                ollieQuaternion1 = tQuaternion.q1;
                ollieQuaternion2 = tQuaternion.q2;
                ollieQuaternion3 = tQuaternion.q3;

                // Get gyro data
                GyroData tGyroData = tSensorData.getGyroData();

                // Get gyro rotation values
                ThreeAxisSensor tRotationRateFiltered = tGyroData.getRotationRateFiltered();

                // Cache three axis values
                ollieGyroX = tRotationRateFiltered.x;
                ollieGyroY = tRotationRateFiltered.y;
                ollieGyroZ = tRotationRateFiltered.z;
            }
        }
    }

    // Start Sphero connections
    public static void spheroStartConnection()
    {
        // Allow connect?
        if (!sSpheroStartedDiscovery)
        {
            // Set state variables
            sSpheroStatusText = "Disconnected: Started discovery";
            // The flag is set before discovery starts, because handleRobotsAvailable checks it to
            // choose which agent connects.
            sSpheroStartedDiscovery = true;
            sSpheroRGB = 255;

            // Start the discovery
            try
            {
                // The start flag guards these calls, so the listeners are added only once per
                // start/stop cycle.
                DiscoveryAgentClassic.getInstance().addDiscoveryListener(sInstance);
                DiscoveryAgentClassic.getInstance().addRobotStateListener(sInstance);
                // The limit of two robots applies to the classic discovery agent only.
                DiscoveryAgentClassic.getInstance().setMaxConnectedRobots(2);
                DiscoveryAgentClassic.getInstance().startDiscovery(sContext);
            }
            catch (DiscoveryException e)
            {
                // Undone at once, so a later call starts discovery again.
                e.printStackTrace();
                spheroStopConnection();
                sSpheroStatusText = "Disconnected: Could not start discovery";
            }
        }
    }

    /**
     * Discovery is skipped without notice when the model is "bb8". The model string must not be
     * null, because equals is called on it.
     */
    public static void ollieStartConnection(final String pModel)
    {
        // Model bb8?
        if (!pModel.equals( "bb8" ))
            // Allow connect?
            if (!sOllieStartedDiscovery)
            {
                // Set state variables
                sOllieModel = pModel;
                // The model is kept so that ollieIsConnected can match callers by model.
                // ollieStopConnection resets it to an empty string.
                sOllieStatusText = "Disconnected: Started discovery";
                sOllieStartedDiscovery = true;
                sOllieRGB = 255;

                // Start the discovery
                try
                {
                    DiscoveryAgentLE.getInstance().addDiscoveryListener(sInstance);
                    DiscoveryAgentLE.getInstance().addRobotStateListener(sInstance);
                    DiscoveryAgentLE.getInstance().setMaxConnectedRobots(2);
                    DiscoveryAgentLE.getInstance().startDiscovery(sContext);
                }
                catch (DiscoveryException e)
                {
                    e.printStackTrace();
                    ollieStopConnection();
                    sOllieStatusText = "Disconnected: Could not start discovery";
                }
            }
    }

    public static void runtimeEvent(final String pEventName)
    {
        if (pEventName.equals("initializehardware"))
        {
            if ((sOllieRobot != null) && !bOllieStarted) {
                // Collision detection is configured first, then this instance is added as response
                // listener, then streaming is started. bOllieStarted keeps a repeated
                // "initializehardware" from resending these commands or adding the listener twice.
                sendConfigureCollisionCommand();
                sOllieRobot.addResponseListener(sInstance);
                // This enables locator, quaternion, accelerometer, attitude, gyro and velocity
                // streaming, which are the sensors handleAsyncMessage reads.
                sendSetDataStreamingCommand();
                bOllieStarted = true;
            }
        }
        else if (pEventName.equals("shutdownhardware"))
        {
            if ((sOllieRobot != null) && bOllieStarted)
            {
                // The flag is cleared before anything is sent, and the startup steps are then
                // undone in reverse order. Event names other than these two are ignored.
                bOllieStarted = false;
                sendStopDataStreamingCommand();
                sOllieRobot.removeResponseListener(sInstance);
                sendDisableCollisionCommand();
            }
        }
    }

    // Stop Sphero connection
    public static void spheroStopConnection()
    {
        // Started discovery?
        if (sSpheroStartedDiscovery)
        {
            // Update state variables
            sSpheroStartedDiscovery = false;

            // Stop discovery
            DiscoveryAgentClassic.getInstance().removeDiscoveryListener(sInstance);
            DiscoveryAgentClassic.getInstance().removeRobotStateListener(sInstance);
            // The listeners are removed before the robot is disconnected, so the Disconnected
            // state change is not delivered to this instance.
            DiscoveryAgentClassic.getInstance().stopDiscovery();

            // Reset LEDs
            sSpheroRGB = 255;

            // Have robot object?
            if (sSpheroRobot != null)
            {
                // Disconnect robot
                sSpheroRobot.disconnect();
                // The field is cleared here directly rather than through the Disconnected
                // callback.
                sSpheroRobot = null;
            }
        }
    }

    public static void ollieStopConnection()
    {
        // Started discovery?
        if (sOllieStartedDiscovery)
        {
            // Update state variables
            sOllieStartedDiscovery = false;
            // Because of this reset, ollieIsConnected returns false for any model except the empty
            // string while no discovery is running.
            sOllieModel = "";

            // Stop discovery
            DiscoveryAgentLE.getInstance().removeDiscoveryListener(sInstance);
            DiscoveryAgentLE.getInstance().removeRobotStateListener(sInstance);
            DiscoveryAgentLE.getInstance().stopDiscovery();

            // Reset LEDs
            sOllieRGB = 255;

            // Have robot object?
            if (sOllieRobot != null)
            {
                // Disconnect robot
                sOllieRobot.disconnect();
                sOllieRobot = null;
            }
        }
    }

    // Check Sphero connection status
    public static boolean spheroIsConnected()
    {
        return (sSpheroRobot != null);
    }

    /**
     * This is true only when a robot is held and its model matches the one passed to
     * ollieStartConnection.
     */
    public static boolean ollieIsConnected(String pModel)
    {
        return (sOllieRobot != null) && pModel.equals(sOllieModel);
    }

    // Get Sphero connection status
    public static String spheroGetStatusText()
    {
        return sSpheroStatusText;
    }

    public static String ollieGetStatusText()
    {
        return sOllieStatusText;

    }

    // Get battery level
    public static int spheroGetBatteryLevel()
    {
        // No battery reading is made. The result is always -1.
        return -1;
    }

    public static int ollieGetBatteryLevel()
    {
        return -1;
    }

    // Set back LED brightness level
    public static void spheroSetBackLEDBrightness(final float pLevel)
    {
        // Have Sphero?
        if (sSpheroRobot != null)
        {
            // Update back LED brightness
            sSpheroRobot.setBackLedBrightness(pLevel);
        }
    }

    public static void ollieSetBackLEDBrightness(final float pLevel)
    {
        // Have Ollie?
        if (sOllieRobot != null)
        {
            // Update back LED brightness
            sOllieRobot.setBackLedBrightness(pLevel);
        }
    }

    // Set LED color
    public static void spheroSetLED(final float pRed, final float pGreen, final float pBlue)
    {
        // Have Sphero?
        if (sSpheroRobot != null)
        {
            // Update LED color
            sSpheroRobot.setLed(pRed, pGreen, pBlue);
        }

        // Update state variables
        sSpheroRGB = (((int)(pRed * 255) & 0xFF) << 16) |
                (((int)(pGreen * 255) & 0xFF) << 8) |
                ((int)(pBlue * 255) & 0xFF);
    }

    /**
     * The color is cached even with no robot. Each channel is scaled by 255, truncated, and only
     * its low 8 bits are packed as 0xRRGGBB. For example, (1.0, 0.5, 0.0) gives 255, 127, 0, which
     * is 0xFF7F00.
     */
    public static void ollieSetLED(final float pRed, final float pGreen, final float pBlue)
    {
        // Have Ollie?
        if (sOllieRobot != null)
        {
            // Update LED color
            sOllieRobot.setLed(pRed, pGreen, pBlue);
        }

        // Update state variables
        sOllieRGB = (((int)(pRed * 255) & 0xFF) << 16) |
                (((int)(pGreen * 255) & 0xFF) << 8) |
                ((int)(pBlue * 255) & 0xFF);
    }

    // Get LED color
    public static int spheroGetLED()
    {
        // This returns the packed value cached by spheroSetLED, or 255 after construction, start
        // or stop. It does not read the robot.
        return sSpheroRGB;
    }

    public static int ollieGetLED()
    {
        return sOllieRGB;
    }

    // Roll Sphero with stop
    public static void spheroRollStop()
    {
        // Have Sphero?
        if (sSpheroRobot != null)
        {
            // Update speed
            sSpheroSpeed = 0.0f;

            // Stop rolling
            sSpheroRobot.stop();
        }
    }

    /**
     * Only the cached speed is zeroed. The cached angle keeps its last value.
     */
    public static void ollieRollStop()
    {
        // Have Ollie?
        if (sOllieRobot != null)
        {
            // Update speed
            sOllieSpeed = 0.0f;

            // Stop rolling
            sOllieRobot.stop();
        }
    }

    // Roll Sphero with angle and speed
    public static void spheroRoll(final float pAngle, final float pSpeed)
    {
        // Have Sphero?
        if (sSpheroRobot != null)
        {
            // Update angle and speed
            sSpheroAngle = pAngle;
            // Angle and speed are cached only when a robot is held, so the getters keep their old
            // values while no robot is connected.
            sSpheroSpeed = pSpeed;

            // Drive with angle and speed
            sSpheroRobot.drive(pAngle, pSpeed);
        }
    }

    public static void ollieRoll(final float pAngle, final float pSpeed)
    {
        // Have Ollie?
        if (sOllieRobot != null)
        {
            // Update angle and speed
            sOllieAngle = pAngle;
            sOllieSpeed = pSpeed;

            // Drive with angle and speed
            sOllieRobot.drive(pAngle, pSpeed);
        }
    }

    // Get roll speed
    public static float spheroGetSpeed()
    {
        return sSpheroSpeed;
    }

    public static float ollieGetSpeed()
    {
        return sOllieSpeed;
    }

    // Set roll angle
    public static void spheroSetAngle(final float pAngle)
    {
        // Have Sphero?
        if (sSpheroRobot != null)
        {
            // Update angle
            sSpheroAngle = pAngle;

            // Rotate to angle
            sSpheroRobot.rotate(pAngle);
        }
    }

    public static void ollieSetAngle(final float pAngle)
    {
        // Have Ollie?
        if (sOllieRobot != null)
        {
            // Update angle
            sOllieAngle = pAngle;

            // Rotate to angle
            sOllieRobot.rotate(pAngle);
        }
    }

    // Get roll angle
    public static float spheroGetAngle()
    {
        return sSpheroAngle;
    }

    public static float ollieGetAngle()
    {
        return sOllieAngle;
    }

    // Recalibrate
    public static void spheroRecalibrate()
    {
        // Have Sphero?
        if (sSpheroRobot != null)
        {
            // Recalibrate
            sSpheroAngle = 0.0f;
            // Calibration is switched on and straight off again. The cached angle is reset to 0 to
            // match the new heading.
            sSpheroRobot.calibrating(true);
            sSpheroRobot.calibrating(false);
        }
    }

    public static void ollieRecalibrate()
    {
        // Have Ollie?
        if (sOllieRobot != null)
        {
            // Recalibrate
            sOllieAngle = 0.0f;
            // This matches spheroRecalibrate: calibration is toggled on then off, and the cached
            // angle becomes 0.
            sOllieRobot.calibrating(true);
            sOllieRobot.calibrating(false);
        }
    }

    // Get Accelerometer Values
    public static float ollieGetAccelerometerX()
    {
        return ollieAccelerometerX;
    }

    public  static  float ollieGetAccelerometerY()
    {
        return ollieAccelerometerY;
    }

    public static float ollieGetAccelerometerZ()
    {
        return ollieAccelerometerZ;
    }

    // Get Attitude Values
    public static float ollieGetAttitudePitch()
    {
        // Return cached value
        return ollieAttitudePitch;
    }

    public static float ollieGetAttitudeRoll()
    {
        // Return cached value
        return ollieAttitudeRoll;
    }

    public static float ollieGetAttitudeYaw()
    {
        // Return cached value
        return ollieAttitudeYaw;
    }

    // Get Distance
    public static long ollieGetOdometer()
    {
        // The request is sent without waiting for a reply, so this call returns the distance from
        // an earlier reply, or 0 before any reply. The new value reaches lOllieOdometer in
        // handleResponse, in centimeters. That happens only after "initializehardware" has added
        // this instance as response listener.
        if (sOllieRobot != null)
        {
            // Create command message
            GetOdometerCommand tCommand = new GetOdometerCommand();

            // Send command to Ollie
            sOllieRobot.sendCommand(tCommand);
        }

        // Return last value
        return lOllieOdometer;
    }

    // Get Ollie location and velocity in X and Y
    public static float ollieGetLocationX()
    {
        // Return cached value
        return ollieLocationX;
    }

    public static float ollieGetLocationY()
    {
        // Return cached value
        return ollieLocationY;
    }

    public static float ollieGetVelocityX()
    {
        // Return cached value
        return ollieVelocityX;
    }

    public static float ollieGetVelocityY()
    {
        // Return cached value
        return ollieVelocityY;
    }

    // Get Ollie orientation as quaternion
    public static float ollieGetQuaternion0()
    {
        // Return cached value
        return ollieQuaternion0;
    }

    public static float ollieGetQuaternion1()
    {
        // Return cached value
        return ollieQuaternion1;
    }

    public static float ollieGetQuaternion2()
    {
        // Return cached value
        return ollieQuaternion2;
    }

    public static float ollieGetQuaternion3()
    {
        // Return cached value
        return ollieQuaternion3;
    }

    // Get Gyro values
    public static float ollieGetGyroX()
    {
        // Return cached value
        return ollieGyroX;
    }

    public static float ollieGetGyroY()
    {
        // Return cached value
        return ollieGyroY;
    }

    public static float ollieGetGyroZ()
    {
        // Return cached value
        return ollieGyroZ;
    }

    // Ollie Set Stabilization
    public static void ollieSetStabilization(boolean bSetStabilization)
    {
        // Ollie robot has value?
        if (sOllieRobot != null)
        {
            // Create command message
            StabilizationCommand tCommand = new StabilizationCommand(bSetStabilization);

            // Send command to Ollie
            sOllieRobot.sendCommand(tCommand);
        }
    }

    /**
     * All five values are cached even without a robot. The whole set is sent again on every change
     * and by "initializehardware".
     */
    public static void ollieConfigureCollisionDetection( int iXThreshold,
                                                         int iXSpeedThreshold,
                                                         int iYThreshold,
                                                         int iYSpeedThreshold,
                                                         float fInterval )
    {
        // Process collision detection parameters
        iOllieCollisionXThreshold = iXThreshold;
        iOllieCollisionXSpeedThreshold = iXSpeedThreshold;
        iOllieCollisionYThreshold = iYThreshold;
        iOllieCollisionYSpeedThreshold = iYSpeedThreshold;
        // The interval is stored as given. When it is sent, convertInterval turns it into whole
        // hundredths clamped to 0..255. For example 0.2 becomes 20, 0.199 truncates to 19, 3.0
        // becomes 255 and any negative value becomes 0.
        fOllieCollisionInterval = fInterval;

        // Send configure collision message
        sendConfigureCollisionCommand();
    }

    // Ollie Send Configure Collision Detection Command
    public static void sendConfigureCollisionCommand()
    {
        // Ollie robot has value?
        if (sOllieRobot != null)
        {
            // Convert interval to appropriate format
            int iInterval = convertInterval(fOllieCollisionInterval);

            // Create command message
            ConfigureCollisionDetectionCommand tCommand = new ConfigureCollisionDetectionCommand(
                    1,
                    iOllieCollisionXThreshold,
                    iOllieCollisionXSpeedThreshold,
                    iOllieCollisionYThreshold,
                    iOllieCollisionYSpeedThreshold,
                    iInterval);

            // Send command to Ollie
            sOllieRobot.sendCommand(tCommand);
        }
    }

    // Ollie Send Disable Collision Detection Command
    public static void sendDisableCollisionCommand()
    {
        // Ollie robot has value?
        if (sOllieRobot != null)
        {
            // Convert interval to appropriate format
            int iInterval = convertInterval(fOllieCollisionInterval);

            // Create command message
            ConfigureCollisionDetectionCommand tCommand = new ConfigureCollisionDetectionCommand(
                    0,
                    iOllieCollisionXThreshold,
                    iOllieCollisionXSpeedThreshold,
                    iOllieCollisionYThreshold,
                    iOllieCollisionYSpeedThreshold,
                    iInterval);

            // Send command to Ollie
            sOllieRobot.sendCommand(tCommand);
        }
    }

    // Ollie send set data streaming command
    public static void sendSetDataStreamingCommand()
    {
        // Have Ollie object?
        if (sOllieRobot != null)
        {
            // Create sensor mask
            long i64SensorMask = SensorFlag.LOCATOR.longValue() |
                                 SensorFlag.QUATERNION.longValue() |
                                 SensorFlag.ACCELEROMETER_NORMALIZED.longValue() |
                                 SensorFlag.ATTITUDE.longValue() |
                                 SensorFlag.GYRO_NORMALIZED.longValue() |
                                 SensorFlag.VELOCITY.longValue();

            // Send enable sensors command.
            sOllieRobot.enableSensors(i64SensorMask, SensorControl.StreamingRate.STREAMING_RATE10);
        }
    }

    // Ollie send stop data streaming command
    public static void sendStopDataStreamingCommand()
    {
        // Have Ollie object?
        if (sOllieRobot != null)
        {
            // Send disable sensors command.
            sOllieRobot.disableSensors();
        }
    }

    // Ollie Convert Interval
    public static int convertInterval(float fInterval)
    {
        // Convert interval to integer hundredths
        int iInterval = (int)(fInterval * 100);

        // Interval value must be within range
        return (Math.max(Math.min(iInterval, 255), 0));
    }

    // Ollie Set Collision Threshold - X Direction
    public static void ollieSetCollisionThresholdX( int iValue )
    {
        // Set threshold value
        iOllieCollisionXThreshold = iValue;

        // Send configure collision message
        sendConfigureCollisionCommand();
    }

    // Ollie Set Collision Speed Threshold - X Direction
    public static void ollieSetCollisionThresholdXSpeed( int iValue )
    {
        // Set threshold value
        iOllieCollisionXSpeedThreshold = iValue;

        // Send configure collision message
        sendConfigureCollisionCommand();
    }

    // Ollie Set Collision Threshold - Y Direction
    public static void ollieSetCollisionThresholdY( int iValue )
    {
        // Set threshold value
        iOllieCollisionYThreshold = iValue;

        // Send configure collision message
        sendConfigureCollisionCommand();
    }

    // Ollie Set Collision Speed Threshold - Y Direction
    public static void ollieSetCollisionThresholdYSpeed( int iValue )
    {
        // Set threshold value
        iOllieCollisionYSpeedThreshold = iValue;

        // Send configure collision message
        sendConfigureCollisionCommand();
    }

    // Ollie Set Collision Interval
    public static void ollieSetCollisionInterval( float fValue )
    {
        // Set interval value
        fOllieCollisionInterval = fValue;

        // Send configure collision message
        sendConfigureCollisionCommand();
    }

    // Native callbacks
    static private native void nativeSpheroConnectedCallback(String pRobotName);
    /**
     * These are implemented natively. They are called on the thread that delivers the robot state
     * change.
     */
    static private native void nativeOllieConnectedCallback(String pRobotName);
    /**
     * This is called for each collision message while an Ollie is held.
     */
    static private native void nativeOllieOnHardwareEvent();
}
