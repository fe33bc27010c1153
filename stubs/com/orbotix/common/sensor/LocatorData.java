/* Stand-in for the Sphero SDK's LocatorData: position and velocity in X and Y. */
package com.orbotix.common.sensor;

public class LocatorData {
	private final float positionX, positionY, velocityX, velocityY;

	public LocatorData(float positionX, float positionY, float velocityX, float velocityY) {
		this.positionX = positionX;
		this.positionY = positionY;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
	}

	public float getPositionX() {
		return positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	public float getVelocityX() {
		return velocityX;
	}

	public float getVelocityY() {
		return velocityY;
	}
}
