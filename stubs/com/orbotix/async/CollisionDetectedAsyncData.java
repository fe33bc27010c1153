/* Stand-in for the Sphero SDK's collision message, pushed by a run or test (Robot.push). */
package com.orbotix.async;

import com.orbotix.common.internal.AsyncMessage;

/**
 * Carries no impact data, unlike the SDK's collision message.
 */
public class CollisionDetectedAsyncData extends AsyncMessage {
}
