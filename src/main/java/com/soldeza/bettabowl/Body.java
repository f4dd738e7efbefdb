/*
 * Three parallel arrays describe one mesh: six xyz vertices, four triangles fanning out from
 * vertex 0 at the nose, and one uv pair per vertex in the same order.
 */
package com.soldeza.bettabowl;

/**
 * Placeholder for the missing fish model's body: one flat shape in the XY plane, facing +X,
 * textured by R.drawable.betta.
 */
public class Body {

	public static final float[] vertices = {
			2.0f, 0.0f, 0.0f,
			1.0f, 0.7f, 0.0f,
			-1.0f, 0.5f, 0.0f,
			-1.2f, 0.0f, 0.0f,
			-1.0f, -0.5f, 0.0f,
			1.0f, -0.7f, 0.0f };

	public static final short[] indices = { 0, 1, 2, 0, 2, 3, 0, 3, 4, 0, 4, 5 };

	public static final float[] uvs = {
			1.0f, 0.5f,
			0.75f, 0.15f,
			0.25f, 0.25f,
			0.2f, 0.5f,
			0.25f, 0.75f,
			0.75f, 0.85f };
}
