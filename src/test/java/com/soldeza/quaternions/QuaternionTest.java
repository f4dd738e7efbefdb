/*
 * Checks getMatrix against android.opengl.Matrix.setRotateM for several axes and angles, including
 * one beyond a full turn, and checks that a row vector times the matrix turns the opposite way.
 */
package com.soldeza.quaternions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuaternionTest {

	@Test
	public void matrixIsTheAxisAngleRotation() {
		// Each case is axis x, y, z, then the angle in radians; setRotateM takes degrees, hence
		// toDegrees, and the last axis is unit because 0.6² + 0.8² = 1.
		float[][] cases = { { 0, 1, 0, 0.5f }, { 1, 0, 0, 2f }, { 0, 0, 1, -1f }, { 0.6f, 0, 0.8f, 10f } };
		for (float[] c : cases) {
			float[] expected = new float[16];
			Matrix.setRotateM(expected, 0, (float) Math.toDegrees(c[3]), c[0], c[1], c[2]);
			assertArrayEquals(expected, Quaternion.createFromAxisAngle(c[0], c[1], c[2], c[3]).getMatrix(), 1e-5f);
		}
	}

	@Test
	public void rowTimesRotationTurnsTheOtherWay() {
		Vector at = new Vector(0, 0, -1);
		assertVector(0, 0, -1, at.matrixMultiply(Quaternion.createFromAxisAngle(0, 1, 0, 0).getMatrix()));
		// A 90° turn about Y takes the column (0,0,-1) to (-1,0,0), but as a row it goes to
		// (1,0,0), the inverse turn.
		assertVector(1, 0, 0, at.matrixMultiply(Quaternion.createFromAxisAngle(0, 1, 0, (float) Math.PI / 2).getMatrix()));
		float h = (float) Math.sqrt(0.5);
		assertVector(h, 0, -h, at.matrixMultiply(Quaternion.createFromAxisAngle(0, 1, 0, (float) Math.PI / 4).getMatrix()));
	}

	private static void assertVector(float x, float y, float z, Vector v) {
		assertEquals(x, v.x, 1e-6f);
		assertEquals(y, v.y, 1e-6f);
		assertEquals(z, v.z, 1e-6f);
	}
}
