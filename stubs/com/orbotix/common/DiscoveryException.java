/* Stand-in for the Sphero SDK's DiscoveryException, declared by startDiscovery. */
package com.orbotix.common;

public class DiscoveryException extends Exception {
}
