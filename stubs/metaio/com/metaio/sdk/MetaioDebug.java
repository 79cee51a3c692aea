/*
 * Stand-in for the AR engine and renderer (AR SDK), its debug log: android.util.Log when enabled.
 */
package com.metaio.sdk;

import android.util.Log;

public class MetaioDebug {

	private static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void log(String message) {
		log(Log.DEBUG, message);
	}

	public static void log(int priority, String message) {
		if (enabled) {
			Log.println(priority, "MetaioDebug", message);
		}
	}

	public static void printStackTrace(int priority, Throwable e) {
		log(priority, Log.getStackTraceString(e));
	}
}
