/*
 * Stand-in for the AR SDK's sensor readings: the device's attitude.
 */
package com.metaio.sdk.jni;

public class SensorValues {

	private final Rotation attitude = new Rotation();

	public boolean hasAttitude() {
		return attitude != null;
	}

	public Rotation getAttitude() {
		return attitude;
	}
}
