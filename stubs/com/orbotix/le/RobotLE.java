/* Stand-in for the Sphero SDK's RobotLE: a stand-in Ollie device (see Robot). */
package com.orbotix.le;

import com.orbotix.common.Robot;

public class RobotLE extends Robot {
}
