/* Stand-in for the Sphero SDK's RobotClassic: a stand-in Sphero device (see Robot). */
package com.orbotix.classic;

import com.orbotix.common.Robot;

public class RobotClassic extends Robot {
}
