package com.soldeza.executivedemo;

import android.media.MediaPlayer;

public class AudioStopper implements Scene {

	MediaPlayer player;
	
	public AudioStopper(MediaPlayer player) {
		this.player = player;
	}

	/**
	 * Stops playback, releases the player and returns false, so the renderer drops this scene
	 * after one frame.
	 */
	@Override
	public boolean draw(float[] matrix) {
		player.stop();
		player.release();
		return false;
	}

}
