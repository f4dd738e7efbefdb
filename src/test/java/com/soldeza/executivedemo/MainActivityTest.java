/*
 * Tests the activity as Robolectric builds it: its window flags and view tree, the projection the
 * renderer passes to scenes, and the full scene sequence ending in finish. A scene takes a matrix
 * and returns whether it stays, so a lambda can stand in for one and capture what it receives.
 */
package com.soldeza.executivedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a freshly built activity.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void startsFullScreenOnAGlSurface() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Masking with both flags and comparing to the same mask requires both bits to be set.
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
		assertFalse(activity.getActionBar().isShowing());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		assertSame(activity.surface, content.getChildAt(0));
		assertNotNull(activity.renderer);
	}

	@Test
	public void shorterSideSpansOneEitherWay() {
		float[][] seen = new float[1][];
		// The lambda returns true so it stays for the second frame, and it clones the matrix so
		// later changes cannot alter what was seen.
		activity.renderer.scenes = new ArrayList<Scene>(List.of(matrix -> {
			seen[0] = matrix.clone();
			return true;
		}));

		activity.renderer.onSurfaceChanged(null, 1920, 1080);
		activity.renderer.onDrawFrame(null);
		// The origin is 3.5 from the camera, so at its depth the short side spans ±3.5.
		assertEquals(1f, project(seen[0], 0, 3.5f)[1], 1e-4f);
		// On the wide side 3.5 maps to 1080 / 1920 = 0.5625; the abs accepts either sign of x.
		assertEquals(0.5625f, Math.abs(project(seen[0], 3.5f, 0)[0]), 1e-4f);

		// In portrait the roles swap: x now spans ±3.5 and y is the side scaled by 0.5625.
		activity.renderer.onSurfaceChanged(null, 1080, 1920);
		activity.renderer.onDrawFrame(null);
		assertEquals(1f, Math.abs(project(seen[0], 3.5f, 0)[0]), 1e-4f);
		assertEquals(0.5625f, project(seen[0], 0, 3.5f)[1], 1e-4f);
	}

	@Test
	public void playsScenesInOrderThenFinishes() throws IOException {
		// Track lengths are registered before onSurfaceCreated puts the players into the scenes.
		DemoLauncher.giveTrackLengths(activity);
		DemoRenderer renderer = activity.renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1920, 1080);
		// A snapshot, because the list empties as the scenes end.
		List<Object> order = new ArrayList<Object>(renderer.scenes);
		assertEquals(Arrays.asList(SplashScreen.class, SpinScene.class, AudioStopper.class, Drugs.class),
				Arrays.asList(order.stream().map(Object::getClass).toArray()));
		// The third scene holds the music, which is already playing once the scenes exist.
		MediaPlayer music = ((AudioStopper) order.get(2)).player;
		assertTrue(music.isPlaying());

		List<Object> shown = new ArrayList<>();
		// 5000 frames of 16 ms is 80 s, a cap on the loop; the loop normally stops when the
		// activity finishes.
		for (int frame = 0; frame < 5000 && !activity.isFinishing(); frame++) {
			// Each new head of the list is recorded once, compared by identity.
			if (!renderer.scenes.isEmpty() && (shown.isEmpty() || shown.get(shown.size() - 1) != renderer.scenes.get(0))) {
				shown.add(renderer.scenes.get(0));
			}
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		// Every scene reached the head in the built order, and none was skipped.
		assertEquals(order, shown);
		assertTrue(renderer.scenes.isEmpty());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Applies mvp to (x, y, 0, 1) and divides by w to give normalised device x and y.
	 */
	private static float[] project(float[] mvp, float x, float y) {
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, mvp, 0, new float[] { x, y, 0, 1 }, 0);
		return new float[] { clip[0] / clip[3], clip[1] / clip[3] };
	}
}
