/*
 * Subclass of Metaio's IGeometry that only passes a native pointer and ownership flag upward.
 */
package com.ar.Brironor;

import com.metaio.sdk.jni.IGeometry;

public class Enemy extends IGeometry {

	public Enemy(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
	}

}
