/*
 * Builds a square face's GPU buffers once from its corners. On each use it either skips the face
 * when it points away from the camera, or stencils the face's outline and rewrites the caller's
 * model matrix so that geometry behind it is squashed toward its plane. A true return from
 * setUpClipping leaves the stencil test on, and it must be paired with tearDownClipping before the
 * next face; draws between the two calls show only inside the face.
 */
package com.soldeza.bettabowl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.soldeza.executivedemo.TexturedObjectRenderer;
import com.soldeza.quaternions.Vector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * One glass face of the cube-shaped bowl. It clips what is drawn through it to its own area and
 * bends the view behind it as water does.
 */
public class Panel {

	/** Water's refractive index: a point behind the face looks this many times nearer. */
	static final float REFRACTIVE_INDEX = 1.33f;

	/**
	 * Two triangles, 0-1-2 and 0-2-3, cover the quad, so the corners must be given in order around
	 * its edge.
	 */
	static final short drawOrder[] = { 0, 1, 2, 0, 2, 3 };
	static final float textureCoords[] = { 1.f, 0.f, 1.f, 1.f, 0.f, 1.f, 0.f, 0.f };

	/**
	 * Only its direction is used: its sign against the camera decides facing, and its normalised
	 * form picks the plane and the squash axis.
	 */
	private final Vector centre;
	private final float[] corners;
	private final FloatBuffer vertices;
	private final ShortBuffer indices;
	private final FloatBuffer textureCoordinates;

	/**
	 * @param centre points out of the face along its axis
	 * @param corners the face's four corners, x, y, z each
	 */
	public Panel(Vector centre, float[] corners) {
		this.centre = centre;
		this.corners = corners;
		// GL reads vertex data from direct, native-order buffers at 4 bytes per float; position is
		// reset to 0 after put so reading starts at the first corner.
		vertices = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(corners).position(0);
		indices = ByteBuffer.allocateDirect(drawOrder.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indices.put(drawOrder).position(0);
		textureCoordinates = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureCoordinates.put(textureCoords).position(0);
	}

	public FloatBuffer getVertices() {
		return vertices;
	}

	public ShortBuffer getIndices() {
		return indices;
	}

	public int getNumIndices() {
		return drawOrder.length;
	}

	public FloatBuffer getTextureCoordinates() {
		return textureCoordinates;
	}

	/**
	 * Returns false, changing nothing, when the face is turned away from the camera. Otherwise it
	 * marks the face in the stencil buffer so that later draws land only inside it, distorts
	 * matrix as water seen through the face, and returns true.
	 *
	 * @param matrix the model matrix of what is seen through the face; changed in place
	 * @param at the direction toward the camera, in the bowl's frame
	 * @param index the face's place in the bowl
	 */
	public boolean setUpClipping(float[] matrix, Vector at, int index, TexturedObjectRenderer renderer) {
		// A dot product of zero counts as facing away, so an edge-on face is skipped too; for
		// example, centre (0,0,-1) with at (0,0,-1) gives 1 and the face is drawn.
		if (centre.x * at.x + centre.y * at.y + centre.z * at.z <= 0) {
			return false;
		}

		// Draw the face into the stencil buffer only.
		GLES20.glColorMask(false, false, false, false);
		// Depth writes are off as well, so the invisible face does not hide what is drawn behind
		// it.
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 1);
		// Only a pixel that passes both the stencil and depth tests gets the reference value 1
		// written.
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
		renderer.render(0, matrix, vertices, indices, drawOrder.length, textureCoordinates);

		// From here on only pixels inside the face are drawn.
		GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 1);
		// KEEP everywhere, so later draws read the mark without changing it.
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glDepthMask(true);

		// Depth behind the face's plane shrinks by the refractive index; the faces are
		// axis-aligned, so the scale along the axis is one factor per coordinate.
		float length = (float) Math.sqrt(centre.x * centre.x + centre.y * centre.y + centre.z * centre.z);
		float nx = centre.x / length, ny = centre.y / length, nz = centre.z / length;
		// The plane's offset along the axis is read from the first corner, so all four corners
		// must lie in that plane.
		float plane = nx * corners[0] + ny * corners[1] + nz * corners[2];
		// 1 - 1/1.33 is about 0.248, giving a factor of about 0.752 along the axis and 1 on the
		// other two.
		float shrink = 1 - 1 / REFRACTIVE_INDEX;
		// Matrix post-multiplies, so points are moved onto the plane, scaled about it, and moved
		// back, and the plane stays put; with n = (0,0,-1) and plane = 1, a point at z = 0 lands
		// at -1 + 0.752 = -0.248.
		Matrix.translateM(matrix, 0, nx * plane, ny * plane, nz * plane);
		Matrix.scaleM(matrix, 0, 1 - shrink * Math.abs(nx), 1 - shrink * Math.abs(ny), 1 - shrink * Math.abs(nz));
		Matrix.translateM(matrix, 0, -nx * plane, -ny * plane, -nz * plane);
		return true;
	}

	/**
	 * Ends the clipping and clears the stencil, so the next face starts clean.
	 */
	public void tearDownClipping() {
		// With the test off, later draws outside the bowl are no longer masked.
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
	}
}
