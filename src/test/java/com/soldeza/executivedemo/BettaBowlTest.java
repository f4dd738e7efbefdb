/*
 * Checks BettaBowl's draw sequence, face culling and water distortion through a RecordingRenderer,
 * and checks that GL failures surface as RuntimeExceptions. The anonymous Fader notes how many
 * draws had been recorded when each fade ran, so the fade's place in the sequence can be asserted.
 * JUnit makes a new instance for each test, so every test starts with an empty renderer, fader and
 * list.
 */
package com.soldeza.executivedemo;

import static com.soldeza.executivedemo.RecordingRenderer.identity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.soldeza.bettabowl.Panel;
import com.soldeza.quaternions.Quaternion;
import com.soldeza.quaternions.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BettaBowlTest {

	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	private final RecordingRenderer renderer = new RecordingRenderer();
	private final List<Integer> fadedAfter = new ArrayList<>();
	private final Fader fader = new Fader() {
		@Override
		public void render(float opacity) {
			super.render(opacity);
			// The count of textures recorded so far marks where in the draw sequence this fade
			// ran.
			fadedAfter.add(renderer.textures.size());
		}
	};

	@Test
	public void drawsTheDimmedReflectionThenTheBowl() {
		BettaBowl bowl = new BettaBowl(res, renderer, fader);
		// Angle 0 leaves the bowl unturned, so only the -Z face is expected to be visible.
		bowl.draw(identity(), Quaternion.createFromAxisAngle(0, 1, 0, 0));

		// Per visible panel: its stencil mark, backdrop, body, fins, glass.
		int fish = bowl.textureHandle[0], glass = bowl.textureHandle[1], black = bowl.textureHandle[2];
		assertEquals(List.of(0, black, fish, fish, glass, 0, black, fish, fish, glass), renderer.textures);
		// The fade runs once, after the five draws of the reflection and before the bowl.
		assertEquals(List.of(5), fadedAfter);
		// The reflection is dimmed to alpha 0.5.
		assertEquals(0.5f, fader.color[3], 0f);
		// The reflection's first draw flips Y at the bowl's 1.25 scale and moves down by 2.5, in
		// column-major slots 5 and 13.
		assertEquals(-1.25f, renderer.matrices.get(0)[5], 1e-6f);
		assertEquals(-2.5f, renderer.matrices.get(0)[13], 1e-6f);
		// The bowl's own first draw, index 5, is upright at scale 1.25.
		assertEquals(1.25f, renderer.matrices.get(5)[5], 1e-6f);
	}

	@Test
	public void onlyPanelsFacingTheCameraAreDrawn() {
		BettaBowl bowl = new BettaBowl(res, renderer, fader);
		// Turns of 0, 90° and 45° about Y; the camera direction (0,0,-1), taken as a row, becomes
		// (1,0,0) at 90° and (h,0,-h) at 45°, so the 45° turn faces both the +X and -Z faces.
		float[] turns = { 0, (float) Math.PI / 2, (float) Math.PI / 4 };
		List<Set<String>> expected = List.of(Set.of("0 0 -1"), Set.of("1 0 0"), Set.of("1 0 0", "0 0 -1"));
		for (int i = 0; i < turns.length; i++) {
			// Cleared each turn so that faces() sees only this turn's stencil draws.
			renderer.clear();
			bowl.drawBowl(identity(), Quaternion.createFromAxisAngle(0, 1, 0, turns[i]));
			assertEquals(expected.get(i), renderer.faces());
		}
	}

	@Test
	public void fishBehindAPanelLooksNearerByWatersIndex() {
		new BettaBowl(res, renderer, fader).drawBowl(identity(), Quaternion.createFromAxisAngle(0, 1, 0, 0));
		// The bowl's centre lies 1 behind the front face (z = -1), so it looks 1/1.33 behind it;
		// the bowl is drawn at 1.25.
		float[] centre = new float[4];
		// Draw 2 is the body, after the stencil mark (0) and the backdrop (1).
		Matrix.multiplyMV(centre, 0, renderer.matrices.get(2), 0, new float[] { 0, 0, 0, 1 }, 0);
		assertArrayEquals(new float[] { 0, 0, (-1 + 1 / 1.33f) * 1.25f, 1 }, centre, 1e-5f);
		float[] side = new float[4];
		// A front face squashes only Z, so an off-axis point keeps equal x and y.
		Matrix.multiplyMV(side, 0, renderer.matrices.get(2), 0, new float[] { 5, 5, 0, 1 }, 0);
		assertEquals(1.25f, side[0], 1e-5f);
		assertEquals(1.25f, side[1], 1e-5f);

		// A top face with centre (0,2,0) against the camera direction (0,0,-1) has a dot product
		// of 0, so it counts as facing away.
		Panel top = new Panel(new Vector(0, 2, 0), new float[] { 1, 1, -1, 1, 1, 1, -1, 1, 1, -1, 1, -1 });
		float[] matrix = identity();
		renderer.clear();
		assertFalse(top.setUpClipping(matrix, new Vector(0, 0, -1), 0, renderer));
		// A refused face leaves both the matrix and the draw list untouched.
		assertArrayEquals(identity(), matrix, 0f);
		assertEquals(List.of(), renderer.textures);
	}

	@Test
	@Config(shadows = FailingGLES20.class)
	public void glFailuresThrow() {
		// The shadow's glGenTextures hands out no names, and both constructors are expected to
		// fail with this message.
		assertEquals("Error loading texture.",
				assertThrows(RuntimeException.class, () -> new BettaBowl(res, renderer, fader)).getMessage());
		assertEquals("Error loading texture.",
				assertThrows(RuntimeException.class, () -> new SplashScreen(res, renderer, fader)).getMessage());
		// Set only after the constructor checks, so those see glGetError return 0 and fail only on
		// the missing texture names.
		FailingGLES20.error = GLES20.GL_INVALID_OPERATION;
		assertEquals("glDrawElements: glError 1282",
				assertThrows(RuntimeException.class, () -> DemoRenderer.checkGlError("glDrawElements")).getMessage());
	}

	/**
	 * GL that hands out no texture names and reports the error set here.
	 */
	@Implements(GLES20.class)
	public static class FailingGLES20 {
		/**
		 * Every glGetError returns this while the shadow is active; 0 means no error.
		 */
		static int error;

		@Implementation
		protected static void glGenTextures(int n, int[] textures, int offset) {
		}

		@Implementation
		protected static int glGetError() {
			return error;
		}
	}
}
