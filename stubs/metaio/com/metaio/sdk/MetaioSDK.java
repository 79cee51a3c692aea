/*
 * Stand-in for the AR engine and renderer (AR SDK), its engine object. There is no renderer to
 * tell what lies under a point: the first model geometry still visible and not deleted is there.
 */
package com.metaio.sdk;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IRadar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MetaioSDK {

	private final List<IGeometry> models = new ArrayList<IGeometry>();
	private long nextId = 1;

	/** Only orientation tracking can be had from the sensors alone. */
	public boolean setTrackingConfiguration(String configuration, boolean readFromFile) {
		return "ORIENTATION".equals(configuration);
	}

	public IRadar createRadar() {
		return new IRadar(nextId++);
	}

	public IGeometry createGeometry(File model) {
		IGeometry geometry = createGeometryFromImage(model);
		if (geometry != null) {
			models.add(geometry);
		}
		return geometry;
	}

	public IGeometry createGeometryFromImage(File image) {
		if (image == null || !image.isFile()) {
			return null;
		}
		return new IGeometry(nextId++, true);
	}

	public IGeometry getGeometryFromViewportCoordinates(int x, int y, boolean onlyVisible) {
		for (IGeometry geometry : models) {
			if (!geometry.isDeleted() && (geometry.isVisible() || !onlyVisible)) {
				return geometry;
			}
		}
		return null;
	}
}
