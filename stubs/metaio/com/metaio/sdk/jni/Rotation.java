/*
 * Stand-in for the AR engine and renderer (AR SDK), its rotation: Euler angles in radians, about x, then y, then z.
 */
package com.metaio.sdk.jni;

public class Rotation {

	private float x, y, z;

	public Rotation() {
	}

	public Rotation(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3d getEulerAngleDegrees() {
		return new Vector3d((float) Math.toDegrees(x), (float) Math.toDegrees(y), (float) Math.toDegrees(z));
	}

	public void setFromEulerAngleDegrees(Vector3d angles) {
		x = (float) Math.toRadians(angles.getX());
		y = (float) Math.toRadians(angles.getY());
		z = (float) Math.toRadians(angles.getZ());
	}

	/** Fills m, row by row, with the 3x3 matrix Rz * Ry * Rx. */
	public void getRotationMatrix(float[] m) {
		double cx = Math.cos(x), sx = Math.sin(x), cy = Math.cos(y), sy = Math.sin(y), cz = Math.cos(z), sz = Math.sin(z);
		double[] r = { cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
				sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
				-sy, cy * sx, cy * cx };
		for (int i = 0; i < 9; i++) {
			m[i] = (float) r[i];
		}
	}
}
