package com.soldeza.executivedemo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays scenes in list order, one per frame. A scene stays current until its draw returns false.
 */
public class DemoRenderer implements GLSurfaceView.Renderer {
	
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	
	List<Scene> scenes;
	Activity parent;
	private SplashScreen splash;

	float ratio;

	public DemoRenderer(Activity activity) {
		parent = activity;
	}

	@Override
	public void onDrawFrame(GL10 unused) {

        // Clears the stencil buffer too, so nothing from the last frame carries into the next.
        GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, -3.5f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        // With the list empty, every later frame calls finish again until the activity closes.
        if (scenes.size() <= 0)
        {
        	parent.finish();
        }
        else if (!scenes.get(0).draw(mMVPMatrix))
        {
        	// Remove completed scenes
        	scenes.remove(0);
        	System.gc();
        }
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		 // Adjust the viewport based on geometry changes,
        // such as screen rotation
        GLES20.glViewport(0, 0, width, height);

        // A height of 0 makes this ratio infinite.
        ratio = (float) width / height;

        // this projection matrix is applied to object coordinates
        // in the onDrawFrame() method
		float left, right, top, bottom;
		// The shorter side always spans -1..1. For 1920x1080, ratio is about 1.78, so x runs ±1.78
		// and y ±1. For 1080x1920, ratio is 0.5625, so y runs ±1.78.
		if (ratio >= 1)
		{
			left = -ratio;
			top = 1;
			right = ratio;
			bottom = -1;
		}
		else
		{
			left = -1;
			top = 1/ratio;
			right = 1;
			bottom = -1/ratio;
		}
        
        // Near plane 1 and far plane 9 contain the origin, which is 3.5 units from the camera.
        Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, 1f, 9);

	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
	     // Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        
        // Enable depth tests
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // Set up scene instances
        TexturedObjectRenderer renderer = new TexturedObjectRenderer();
        // Scene objects are built here because their constructors make GL calls, which need the
        // context this callback provides.
        Fader fader = new Fader();
        MediaPlayer player = MediaPlayer.create(parent.getApplicationContext(), R.raw.springedited);

        splash = new SplashScreen(parent.getResources(), renderer, fader);
        BettaBowl bowl = new BettaBowl(parent.getResources(), renderer, fader);
        Drugs drugs = new Drugs(parent.getResources(), parent.getApplicationContext(), renderer);

        // Order matters. The player stopper runs after the spin scene, and Drugs brings its own
        // audio.
        scenes = new ArrayList<Scene>();
        
        scenes.add(splash);
        scenes.add(new SpinScene(bowl, fader));
        scenes.add(new AudioStopper(player));
        scenes.add(drugs);
        
        // Started last, once every scene has loaded.
        player.start();
	}

	public static int loadShader(int type, String shaderCode){

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER) 
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);
        
        checkGlError("glCreateShader");

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        checkGlError("glShaderSource");
        
        GLES20.glCompileShader(shader);
        checkGlError("glCompileShader");

        return shader;
	}

	/**
	 * Checks only the oldest pending GL error. It logs it and throws, which stops the frame.
	 */
	public static void checkGlError(String glOperation) {
	    int error;
	    if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e("com.soldeza.executivedemo", glOperation + ": glError " + error);
	        throw new RuntimeException(glOperation + ": glError " + error);
	    }
	}
	
}
