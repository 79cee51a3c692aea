/*
 * Stand-in for the AR engine and renderer (AR SDK), its render surface: its "render thread" is the main looper.
 */
package com.metaio.sdk;

import android.os.Handler;
import android.os.Looper;

public class RenderSurface extends Handler {

	public RenderSurface() {
		super(Looper.getMainLooper());
	}

	public void queueEvent(Runnable event) {
		post(event);
	}
}
