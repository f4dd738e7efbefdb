/*
 * Runs the whole demo as a JUnit test against Robolectric's clock and prints a timeline of scene
 * changes. giveTrackLengths is shared with other tests that need the player to report how long
 * each track lasts.
 */
package com.soldeza.executivedemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/**
 * Starts the demo with Robolectric standing in for the Android host. Robolectric's GLSurfaceView
 * runs no GL thread and its MediaPlayer (ShadowMediaPlayer) plays only tracks it has been told
 * about, so this does the host's part and no more: it tells the player each track's length,
 * builds the real MainActivity, then acts as the GL thread, calling the activity's DemoRenderer
 * every 16 ms of Robolectric's clock until the activity finishes, and prints each change of the
 * current scene with the clock time.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLauncher {

	/**
	 * Landscape surface size passed to onSurfaceChanged.
	 */
	static final int WIDTH = 1920;
	static final int HEIGHT = 1080;

	@Test
	public void run() throws IOException {
		// Robolectric's setup() takes the activity through create, start and resume, so its
		// surface and renderer exist here.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Registered before onSurfaceCreated, after which the scene list holds the music player.
		giveTrackLengths(activity);
		DemoRenderer renderer = activity.renderer;
		long start = SystemClock.uptimeMillis();
		// The GL callbacks are made by hand in the order a GL thread makes them: created, changed,
		// then one call per frame.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		Object current = null;
		while (!activity.isFinishing()) {
			// Scene 0 is the one playing; the loop watches the head of the list change as scenes
			// end.
			Object scene = renderer.scenes.isEmpty() ? null : renderer.scenes.get(0);
			// Comparing by identity prints each scene once, when it first reaches the head.
			if (scene != null && scene != current) {
				System.out.printf("%8d ms  %s%n", SystemClock.uptimeMillis() - start, scene.getClass().getSimpleName());
				current = scene;
			}
			renderer.onDrawFrame(null);
			// Moves the clock by 16 ms and runs the main-looper work that falls due, so timed
			// scenes and the activity's finish can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		System.out.printf("%8d ms  end%n", SystemClock.uptimeMillis() - start);
	}

	/**
	 * Tells the player stand-in the length of each track, read from its WAV header.
	 */
	static void giveTrackLengths(Context context) throws IOException {
		for (int track : new int[] { R.raw.springedited, R.raw.yourbrainondrugs }) {
			// The canonical WAV header is 44 bytes; in little-endian order the int at 28 is bytes
			// per second and the int at 40 is the data size in bytes.
			byte[] header = new byte[44];
			try (DataInputStream in = new DataInputStream(context.getResources().openRawResource(track))) {
				in.readFully(header);
			}
			ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			// Length in ms is size * 1000 / rate, so 1,764,000 bytes at 176,400 bytes/s gives
			// 10,000 ms; the 1000L keeps the product in long so it cannot overflow.
			int millis = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
			// Keyed by the resource's android.resource URI, which must match the data source the
			// player is given; MediaInfo takes the duration and a preparation delay of 0.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + track),
					new MediaInfo(millis, 0));
		}
	}
}
