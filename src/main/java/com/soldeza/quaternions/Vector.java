/*
 * Immutable triple of floats whose one operation turns it by a matrix's rotation part, ignoring
 * translation, and returns a new Vector.
 */
package com.soldeza.quaternions;

/**
 * A direction or point in three dimensions.
 */
public class Vector {

	public final float x, y, z;

	public Vector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Multiplies this vector, taken as a row, by the upper 3x3 of a column-major 4x4 matrix. For a
	 * rotation that applies its inverse.
	 */
	public Vector matrixMultiply(float[] m) {
		// Component i is the dot product of this vector with column i, m[4i] to m[4i+2].
		return new Vector(x * m[0] + y * m[1] + z * m[2],
				x * m[4] + y * m[5] + z * m[6],
				x * m[8] + y * m[9] + z * m[10]);
	}
}
