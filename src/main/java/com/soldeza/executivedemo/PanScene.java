package com.soldeza.executivedemo;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.soldeza.quaternions.Quaternion;

/**
 * This scene shows the fish at a fixed angle and pans sideways
 * across it, so that you can see different portions. 
 */
public class PanScene implements Scene {
	private BettaBowl bettaBowl;
	private Quaternion rotation;
	
	//How far (in OpenGL units) we're going to go
	private float distance = 20;
	
	private long startTime = 0;
	private long sceneLength = 60*1000;

	/**
	 * Create a new PanScene
	 * 
	 * @param betta the BettaBowl we're going to use in this scene
	 */
	public PanScene(BettaBowl betta) {
		bettaBowl = betta;
		// The angle is fixed for the whole scene, about the Y axis.
		rotation = Quaternion.createFromAxisAngle(0, 1, 0, 2);
	}
	
	/**
	 * Draw a single frame of this scene
	 * 
	 * @param matrix the model view projection matrix
	 */
	public boolean draw(float[] matrix) {
		// A startTime of zero means no frame has been drawn yet, so the first draw call starts the
		// clock.
		if(startTime == 0) {
			startTime = SystemClock.uptimeMillis();
		}
		long elapsed = SystemClock.uptimeMillis() - startTime;
		
		// The X offset goes from +10 at the start to -10 at 60000 ms. For example, 30000 ms gives
		// 20*30000/60000 - 10 = 0. It keeps moving past -10 because draw always returns true.
		Matrix.translateM(matrix, 0, 
				distance * (sceneLength - elapsed) / sceneLength - distance/2f, 
				0, 0);
		bettaBowl.draw(matrix,rotation);
		
		//TODO: need to end scene
		return true;
		
		
	}

}
