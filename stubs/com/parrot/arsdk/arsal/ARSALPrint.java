/*
 * Stand-in for Parrot ARSDK's ARSALPrint: the switch for the SDK's debug prints (the stand-ins
 * print nothing of their own).
 */
package com.parrot.arsdk.arsal;

public class ARSALPrint {
	/**
	 * Does nothing here, where ARSDK turns on the SDK's debug logging.
	 */
	public static void enableDebugPrints() {
	}
}
