/*
 * Stand-in for the AR engine and renderer (AR SDK), its geometry: its place, pose and looks, with nothing drawn.
 */
package com.metaio.sdk.jni;

import java.io.File;

public class IGeometry {

	public static final int ANCHOR_TR = 1 << 4;
	public static final int ANCHOR_BOTTOM = 1 << 7;

	private final long id;
	private boolean visible = true;
	private boolean radarVisible = true;
	private boolean billboard = false;
	private boolean deleted = false;
	private int anchor = 0;
	private float scale = 1;
	private File texture;
	private Vector3d translation = new Vector3d();
	private Rotation rotation = new Rotation();

	/**
	 * cMemoryOwn is ignored in this stub and cPtr only becomes the id shown by toString, unlike a
	 * SWIG wrapper, where cMemoryOwn decides whether delete() frees the native object.
	 */
	public IGeometry(long cPtr, boolean cMemoryOwn) {
		this.id = cPtr;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setRadarVisibility(boolean visible) {
		this.radarVisible = visible;
	}

	public boolean isOnRadar() {
		return radarVisible;
	}

	public void setBillboardModeEnabled(boolean enabled) {
		this.billboard = enabled;
	}

	public void setRelativeToScreen(int anchor) {
		this.anchor = anchor;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setTexture(File texture) {
		this.texture = texture;
	}

	public File getTexture() {
		return texture;
	}

	public void setTranslation(Vector3d translation) {
		this.translation = new Vector3d(translation.getX(), translation.getY(), translation.getZ());
	}

	public Vector3d getTranslation() {
		return new Vector3d(translation.getX(), translation.getY(), translation.getZ());
	}

	public void setRotation(Rotation rotation) {
		Vector3d angles = rotation.getEulerAngleDegrees();
		this.rotation = new Rotation();
		this.rotation.setFromEulerAngleDegrees(angles);
	}

	public Rotation getRotation() {
		Rotation copy = new Rotation();
		copy.setFromEulerAngleDegrees(rotation.getEulerAngleDegrees());
		return copy;
	}

	public void delete() {
		deleted = true;
		visible = false;
	}

	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public String toString() {
		return "IGeometry " + id + " at " + translation + (visible ? "" : " hidden")
				+ (radarVisible ? "" : ", off radar") + (billboard ? ", billboard" : "")
				+ ", scale " + scale + ", anchor " + anchor;
	}
}
