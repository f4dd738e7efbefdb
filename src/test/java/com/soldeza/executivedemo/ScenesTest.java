/*
 * Drives each scene directly and advances Robolectric's clock, checking what it draws, its fade
 * alpha, and when its draw starts returning false. advance() runs the main looper, which moves
 * SystemClock, so the times below count from the start of each test.
 */
package com.soldeza.executivedemo;

import static com.soldeza.executivedemo.RecordingRenderer.identity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final RecordingRenderer renderer = new RecordingRenderer();
	private final Fader fader = new Fader();

	private static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void splashFadesToBlackFromNineSecondsAndEndsAtTen() {
		SplashScreen splash = new SplashScreen(app.getResources(), renderer, fader);
		// At time 0 the splash draws its own texture first, and the fade is fully clear.
		assertTrue(splash.draw(identity()));
		assertEquals(splash.textureHandle[0], (int) renderer.textures.get(0));
		assertEquals(0f, fader.color[3], 0f);

		// 9.5 s is halfway through a fade that runs from 9 s to 10 s, giving alpha 0.5.
		advance(9500);
		assertTrue(splash.draw(identity()));
		assertArrayEquals(new float[] { 0, 0, 0, 0.5f }, fader.color, 1e-6f);

		advance(500);
		// At 10 s the scene reports that it is done.
		assertFalse(splash.draw(identity()));
	}

	@Test
	public void spinTurnsTheBowlAndFadesInAndOut() {
		SpinScene spin = new SpinScene(new BettaBowl(app.getResources(), renderer, fader), fader);
		// Spin opens fully faded, and the unturned bowl shows only the -Z face.
		assertTrue(spin.draw(identity()));
		assertEquals(1f, fader.color[3], 1e-6f);
		assertEquals(Set.of("0 0 -1"), renderer.faces());

		advance(1000);
		assertTrue(spin.draw(identity()));
		assertEquals(0.5f, fader.color[3], 1e-6f);

		// 1.75 radians about Y brings the +X and +Z faces toward the camera.
		advance(2500);
		renderer.clear();
		assertTrue(spin.draw(identity()));
		assertEquals(Set.of("1 0 0", "0 0 1"), renderer.faces());

		// At 1 + 2.5 + 16 = 19.5 s alpha is 0.75, and at 20 s the scene ends.
		advance(16000);
		assertTrue(spin.draw(identity()));
		assertEquals(0.75f, fader.color[3], 1e-6f);

		advance(500);
		assertFalse(spin.draw(identity()));
	}

	@Test
	public void audioStopperStopsItsPlayerAfterOneFrame() throws IOException {
		// Lengths are registered first so that create() can prepare the track.
		DemoLauncher.giveTrackLengths(app);
		MediaPlayer player = MediaPlayer.create(app, R.raw.springedited);
		player.start();
		// False on the first draw means the renderer drops it after one frame; END is the player
		// state after release.
		assertFalse(new AudioStopper(player).draw(identity()));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void drugsSpinsTheFishUntilItsTrackEnds() throws IOException {
		DemoLauncher.giveTrackLengths(app);
		Drugs drugs = new Drugs(app.getResources(), app, renderer);
		// Playback starts on the first draw, not at construction.
		assertFalse(drugs.player.isPlaying());
		assertTrue(drugs.draw(identity()));
		assertTrue(drugs.player.isPlaying());
		float[] turn = new float[16];
		// The expected angle is uptime / 300 radians, so the turn follows the absolute clock
		// rather than the time since construction.
		Matrix.setRotateM(turn, 0, (float) Math.toDegrees(SystemClock.uptimeMillis() / 300f), 0, 1, 0);
		assertArrayEquals(turn, renderer.matrices.get(0), 1e-5f);

		advance(2000);
		assertFalse(drugs.draw(identity()));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(drugs.player).getState());
	}

	@Test
	public void panSlidesAcrossTheBowlAtAFixedTurn() {
		PanScene pan = new PanScene(new BettaBowl(app.getResources(), renderer, fader));
		// Samples at 0, 30 s and 60 s, reading the x translation from column-major slot 12.
		for (float x : new float[] { 10, 0, -10 }) {
			float[] matrix = identity();
			assertTrue(pan.draw(matrix));
			assertEquals(x, matrix[12], 1e-4f);
			advance(30000);
		}
		// Two radians about Y bring the +X and +Z faces toward the camera.
		assertEquals(Set.of("1 0 0", "0 0 1"), renderer.faces());
	}
}
