/* Stand-in for the Sphero SDK's DeviceResponse: a robot's answer to a command. */
package com.orbotix.common.internal;

public abstract class DeviceResponse {
}
