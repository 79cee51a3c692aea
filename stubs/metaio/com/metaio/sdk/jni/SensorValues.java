/*
 * Stand-in for the AR engine and renderer (AR SDK), its sensor readings: the device's attitude.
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
