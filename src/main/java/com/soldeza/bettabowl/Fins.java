/*
 * Three parallel arrays describe a single triangle: its xyz corners, its one index list, and one
 * uv pair per corner in the same order.
 */
package com.soldeza.bettabowl;

/**
 * Placeholder for the missing fish model's fins: one flat tail shape in the XY plane behind the
 * body, textured by R.drawable.betta.
 */
public class Fins {

	public static final float[] vertices = {
			-1.0f, 0.0f, 0.0f,
			-2.0f, 1.0f, 0.0f,
			-2.0f, -1.0f, 0.0f };

	public static final short[] indices = { 0, 1, 2 };

	public static final float[] uvs = {
			0.25f, 0.5f,
			0.0f, 0.0f,
			0.0f, 1.0f };
}
