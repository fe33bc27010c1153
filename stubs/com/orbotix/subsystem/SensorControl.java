/* Stand-in for the Sphero SDK's SensorControl: its streaming rates. */
package com.orbotix.subsystem;

public class SensorControl {
	/**
	 * Only one rate here, of the SDK's several.
	 */
	public enum StreamingRate { STREAMING_RATE10 }
}
