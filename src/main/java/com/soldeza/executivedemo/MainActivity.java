/*
 * Hosts a full-screen OpenGL ES 2.0 view that keeps the display on, draws with DemoRenderer, and
 * passes the activity's pause and resume on to the surface.
 */
package com.soldeza.executivedemo;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class MainActivity extends Activity {

	GLSurfaceView surface;
	DemoRenderer renderer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		this.getActionBar().hide();
		
		surface = new GLSurfaceView(this);
		// Must precede setRenderer, because GLSurfaceView fixes its context version once a
		// renderer is set.
		surface.setEGLContextClientVersion(2);
		
		renderer = new DemoRenderer(this); 
		// Asks for 8 bits each of red, green, blue, alpha and depth, plus a 1-bit stencil.
		surface.setEGLConfigChooser(8,8,8,8,8,1);
		surface.getHolder().setFormat(PixelFormat.RGBA_8888);
		surface.setRenderer(renderer);
		
		
		setContentView(surface);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The surface only pauses its render thread when told to, so each lifecycle call is
		// forwarded to it.
		surface.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		surface.onResume();
	}
	
	

}
