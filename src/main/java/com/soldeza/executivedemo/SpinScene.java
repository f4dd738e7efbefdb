package com.soldeza.executivedemo;

import android.os.SystemClock;

import com.soldeza.quaternions.Quaternion;

/**
 * This scene just spins the fish around slowly, 
 * as it sits in the center of the screen. 
 */
public class SpinScene implements Scene {
	private BettaBowl bettaBowl;
	private long startTime = 0;
	private long sceneLength = 20000;
	private float fadeTime = 2000;
	/**
	 * The fade-out starts at 20000 - 2000 = 18000 ms.
	 */
	private float fadeOutStart = sceneLength - fadeTime;
	
	private Fader fader;
	
	/**
	 * Create a new SpinScene
	 * 
	 * @param bettabowl the BettaBowl object for this scene
	 * @param _fader the Fader object for this scene
	 */
	public SpinScene(BettaBowl bettabowl, Fader _fader) {
		bettaBowl = bettabowl;
		fader = _fader;
	}
	
	/**
	 * Draw a frame of this scene
	 * 
	 * @param matrix the model view projection matrix that will be used
	 */
	public boolean draw(float matrix[]) {
		if(startTime == 0) {
			startTime = SystemClock.uptimeMillis();
		}
		long elapsed = SystemClock.uptimeMillis() - startTime;
		// The angle grows by 1 every 2 seconds. For example, 10000 ms gives 5.
		Quaternion rotation = Quaternion.createFromAxisAngle(0, 1, 0, elapsed / 2000f);

		bettaBowl.draw(matrix,rotation);
		// During the first 2 s the opacity goes from 1 to 0, a fade in. From 18 s to 20 s it goes
		// from 0 to 1; for example, 19000 ms gives 0.5. From 20000 ms on, draw returns false to
		// end the scene.
		if(elapsed < fadeTime) {
			fader.render(1 - (elapsed / fadeTime) );
		} else if(elapsed > fadeOutStart) {
			fader.render( (elapsed - fadeOutStart) / fadeTime);
			if(elapsed >= sceneLength) {
				return false;
			}
		}
		return true;
	
	}
}
