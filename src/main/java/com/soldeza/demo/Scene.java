/*
 * Abstract scene type whose render call takes a float and returns a boolean.
 */
package com.soldeza.demo;

public abstract class Scene {

	public abstract boolean render(float amount);

}
