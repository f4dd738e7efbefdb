/*
 * Lets tests inspect draw calls in order. Each render call still reaches the real renderer, then
 * appends its texture id, a copy of the matrix and the vertex buffer to three parallel lists,
 * which clear() empties together.
 */
package com.soldeza.executivedemo;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The real renderer, which also notes each draw's texture, matrix and vertices.
 */
class RecordingRenderer extends TexturedObjectRenderer {

	final List<Integer> textures = new ArrayList<>();
	final List<float[]> matrices = new ArrayList<>();
	final List<FloatBuffer> meshes = new ArrayList<>();

	@Override
	public void render(int id, float[] mvpMatrix, FloatBuffer vertexBuffer, ShortBuffer drawListBuffer, int drawCount,
			FloatBuffer textureBuffer) {
		super.render(id, mvpMatrix, vertexBuffer, drawListBuffer, drawCount, textureBuffer);
		textures.add(id);
		// Cloned because callers change the matrix in place between draws, as Panel.setUpClipping
		// does; the vertex buffer is kept by reference.
		matrices.add(mvpMatrix.clone());
		meshes.add(vertexBuffer);
	}

	/**
	 * The centres of the bowl faces marked for clipping (the draws with texture 0), as "x y z".
	 */
	Set<String> faces() {
		Set<String> faces = new LinkedHashSet<>();
		for (int i = 0; i < textures.size(); i++) {
			if (textures.get(i) == 0) {
				FloatBuffer v = meshes.get(i);
				// Absolute get(i) ignores the buffer's position; corners of a face at z = -1
				// average to "0 0 -1", and the LinkedHashSet keeps first-seen order and drops
				// repeats.
				faces.add(Math.round((v.get(0) + v.get(3) + v.get(6) + v.get(9)) / 4) + " "
						+ Math.round((v.get(1) + v.get(4) + v.get(7) + v.get(10)) / 4) + " "
						+ Math.round((v.get(2) + v.get(5) + v.get(8) + v.get(11)) / 4));
			}
		}
		return faces;
	}

	void clear() {
		textures.clear();
		matrices.clear();
		meshes.clear();
	}

	/**
	 * A new column-major identity each call, so tests can change it freely.
	 */
	static float[] identity() {
		return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	}
}
