/*
 * Builds a rotation from an axis and an angle and expands it into a matrix for
 * android.opengl.Matrix calls; instances are immutable and are made only through
 * createFromAxisAngle.
 */
package com.soldeza.quaternions;

/**
 * A unit quaternion w + xi + yj + zk, used as a rotation.
 */
public class Quaternion {

	private final float w, x, y, z;

	private Quaternion(float w, float x, float y, float z) {
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The rotation by angle radians about the unit axis (x, y, z).
	 */
	public static Quaternion createFromAxisAngle(float x, float y, float z, float angle) {
		// This is the half-angle form, so angle 0 gives (1,0,0,0), the identity; the axis is not
		// normalised here.
		float s = (float) Math.sin(angle / 2);
		return new Quaternion((float) Math.cos(angle / 2), x * s, y * s, z * s);
	}

	/**
	 * This rotation as a 4x4 column-major matrix, the layout android.opengl.Matrix uses.
	 */
	public float[] getMatrix() {
		// Each group of four is one column, and the diagonal terms equal 1 - 2(y² + z²) and so on
		// only for a unit quaternion.
		return new float[] {
				w * w + x * x - y * y - z * z, 2 * (x * y + w * z), 2 * (x * z - w * y), 0,
				2 * (x * y - w * z), w * w - x * x + y * y - z * z, 2 * (y * z + w * x), 0,
				2 * (x * z + w * y), 2 * (y * z - w * x), w * w - x * x - y * y + z * z, 0,
				0, 0, 0, 1 };
	}
}
