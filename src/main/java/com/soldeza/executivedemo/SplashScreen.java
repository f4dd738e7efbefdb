package com.soldeza.executivedemo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SplashScreen implements Scene {

	private TexturedObjectRenderer renderer;
	private Fader fader;
	/**
	 * This holds the one texture name that glGenTextures writes.
	 */
	final int[] textureHandle = new int[1];
	
	/** Used to pass in the transformation matrix. */
	private int mMVPMatrixHandle;
	
	/** This will be used to pass in the texture. */
	private int mTextureUniformHandle;
	
	/** This will be used to pass in model position information. */
	private int mPositionHandle;	
	
	/** This will be used to pass in model texture coordinate information. */
	private int mTextureCoordinateHandle;
	
	/** This will be used to pass in model color information. */
	private int mColorHandle;
	
	/** Size of the texture coordinate data in elements. */
    private final int mTextureCoordinateDataSize = 2;
    
    /** Texture coordinates in a float buffer. */
	private final FloatBuffer mCubeTextureCoordinates;
	private int mTextureDataHandle;
	
	private long startTime = 0;

	/**
	 * The quad sits at z = -2 and is placed by the caller's matrix.
	 */
	static float squareCoords[] = {
        -1.0f,  1.0f, -2f,   // top left
        -1.0f, -1.0f, -2f,   // bottom left
        1.0f, -1.0f, -2f,   // bottom right
        1.0f, 1.0f, -2f  // top right
    };
	
	/**
	 * Vertex i uses pair i. S runs from 1 on the left corners to 0 on the right, and T from 0 at
	 * the top to 1 at the bottom.
	 */
	static float textureCoords[] = {
		1.0f, 0.0f,
		1.0f, 1.0f,
		0.0f, 1.0f,
		0.0f, 0.0f		
	};
	
	final float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };
	
	// number of coordinates per vertex 
	static final int COORDS_PER_VERTEX = 3;
	private final int vertexStride = COORDS_PER_VERTEX * 4; //4 bytes per float
	
	private final FloatBuffer vertexBuffer;
    private final ShortBuffer drawListBuffer;
    private final short drawOrder[] =  {0, 1, 2, 0, 2, 3 }; // order to draw vertices
	
    /**
     * This makes GL calls, so it must run on the GL thread with a current context.
     */
    public SplashScreen(Resources resources, TexturedObjectRenderer render,
			Fader _fader) {
		// initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                squareCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(squareCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);
        
        // Texture coordinate data (S, T), 4 bytes per float
		mCubeTextureCoordinates = ByteBuffer.allocateDirect(textureCoords.length * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();
		mCubeTextureCoordinates.put(textureCoords).position(0);
		
		ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);
		
		// Generate a texture
		GLES20.glGenTextures(1, textureHandle, 0);
		
		DemoRenderer.checkGlError("glGenTextures");			
		
		// Retrieve our image from resources.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, the drawable would be scaled to the screen density instead of keeping its
		// pixel size.
		options.inScaled = false;	// No pre-scaling
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.splash, options);
		
		// Bind to the texture in OpenGL
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		DemoRenderer.checkGlError("glBindTexture");			
		
		// Set filtering
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		// GL_NEAREST for minification needs no mipmaps, so the single level uploaded below makes a
		// complete texture.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		DemoRenderer.checkGlError("glTexParameter");			
		
		// Load the bitmap into the bound texture.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		
		// Recycle the bitmap, since its data has been loaded into OpenGL.
		bitmap.recycle();		
		
		// 0 is never a generated texture name, so 0 here means generation failed.
		if (textureHandle[0] == 0)
		{
			throw new RuntimeException("Error loading texture.");
		}
		
		renderer = render;
		fader = _fader;
	}

	public boolean draw(float[] mvpMatrix) {
		
		// This scene uses wall-clock time, while the other scenes use uptimeMillis.
		if(startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		
		// The splash is drawn first so the fader overlay blends over it.
		renderer.render(textureHandle[0], mvpMatrix,
				vertexBuffer, drawListBuffer, drawOrder.length,
				mCubeTextureCoordinates);
		
		long now = System.currentTimeMillis();
		
		boolean result = true;
		
		// After 9 s the opacity is (t - 9000) / 1000. For example, 9500 ms gives 0.5. At 10000 ms
		// the scene reports that it has finished.
		if( (now - startTime - 9000) > 0) {
			fader.render( (now - startTime - 9000) /1000f);
			if( (now - startTime -9000) >= 1000)
				result = false;
		}
		return result;
		
	}

}
