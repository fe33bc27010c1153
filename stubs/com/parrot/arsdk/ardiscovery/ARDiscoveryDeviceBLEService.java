/*
 * Stand-in for Parrot ARSDK's ARDiscoveryDeviceBLEService: marks a found device as a Bluetooth LE
 * one.
 */
package com.parrot.arsdk.ardiscovery;

public class ARDiscoveryDeviceBLEService {
}
