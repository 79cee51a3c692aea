/*
 * Stand-in for the AR engine and renderer (AR SDK), its sensors component: a device that keeps still.
 */
package com.metaio.sdk;

import com.metaio.sdk.jni.SensorValues;

public class Sensors {

	private final SensorValues values = new SensorValues();

	public SensorValues getSensorValues() {
		return values;
	}
}
