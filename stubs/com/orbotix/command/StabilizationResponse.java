/* Stand-in for the Sphero SDK's stabilization response (SolritroSphero only tests its type). */
package com.orbotix.command;

import com.orbotix.common.internal.DeviceResponse;

public class StabilizationResponse extends DeviceResponse {
}
