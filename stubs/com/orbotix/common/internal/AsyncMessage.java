/* Stand-in for the Sphero SDK's AsyncMessage: what a robot sends unasked. */
package com.orbotix.common.internal;

public abstract class AsyncMessage {
}
