/* Stand-in for the Sphero SDK's odometer request; the robot answers with a GetOdometerResponse. */
package com.orbotix.command;

public class GetOdometerCommand {
}
