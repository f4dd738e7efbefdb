package com.soldeza.executivedemo;

/**
 * This interface is used to encapsulate one scene/video clip in this demo of a fish tank
 */
public interface Scene {
	/**
	 * Render one frame in this scene
    *
    * @param matrix the model view projection matrix to render at
    */
	public boolean draw(float[] matrix);
}
