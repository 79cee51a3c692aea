/*
 * Stand-in for the AR engine and renderer (AR SDK), its radar: which geometries it shows, and with which texture.
 */
package com.metaio.sdk.jni;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class IRadar extends IGeometry {

	private final Map<IGeometry, File> objects = new LinkedHashMap<IGeometry, File>();
	private File defaultTexture;
	private File backgroundTexture;

	public IRadar(long cPtr) {
		super(cPtr, true);
	}

	public void add(IGeometry geometry) {
		objects.put(geometry, null);
	}

	public void removeAll() {
		objects.clear();
	}

	/** Sets the texture of every object on the radar, until one is given its own again. */
	public void setObjectsDefaultTexture(File texture) {
		defaultTexture = texture;
		objects.replaceAll((geometry, own) -> null);
	}

	public void setBackgroundTexture(File texture) {
		backgroundTexture = texture;
	}

	public void setObjectTexture(IGeometry geometry, File texture) {
		if (objects.containsKey(geometry)) {
			objects.put(geometry, texture);
		}
	}

	/** The geometries on the radar with their textures; hidden ones and those off radar are left out. */
	public Map<IGeometry, File> getObjects() {
		Map<IGeometry, File> shown = new LinkedHashMap<IGeometry, File>();
		for (Map.Entry<IGeometry, File> entry : objects.entrySet()) {
			if (entry.getKey().isVisible() && entry.getKey().isOnRadar()) {
				shown.put(entry.getKey(), entry.getValue() == null ? defaultTexture : entry.getValue());
			}
		}
		return shown;
	}
}
