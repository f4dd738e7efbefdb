package com.soldeza.executivedemo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.soldeza.bettabowl.Body;
import com.soldeza.bettabowl.Fins;
import com.soldeza.bettabowl.Panel;
import com.soldeza.quaternions.Quaternion;
import com.soldeza.quaternions.Vector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a cube-shaped bowl from six panels with a fish inside, plus a mirrored copy below it.
 */
public class BettaBowl {

        static final int COORDS_PER_VERTEX = 3;
        static float squareCoords[] = { -1.0f,  1.0f, -2.0f,
                                        -1.0f, -1.0f, -2.0f,
                                         1.0f, -1.0f, -2.0f,
                                         1.0f,  1.0f, -2.0f };
        
        protected static final Vector atCamera = new Vector(0.0f, 0.0f, -1.0f);
        
        private final FloatBuffer vertexBuffer;
        private final FloatBuffer mCubeTextureCoordinates;
        private final ShortBuffer drawListBuffer;

        private int mPositionHandle;
        private int mColorHandle;
        private int mTextureDataHandle;
        private int mTextureUniformHandle;
        private int mTextureCoordinateHandle;
        private final int mTextureCoordinateDataSize = 2;

        private int mMVPMatrixHandle;
        int[] textureHandle = new int[3];
        private TexturedObjectRenderer renderer;
        private Fader fader;

        static float textureCoords[] = {
                1.f, 0.f,
                1.f, 1.f,
        	0.f, 1.f,
        	0.f, 0.f };
        private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 };
        private Panel[] panels;

        private float[] matrixProduct = new float[16];
        private float[] distortedMatrix = new float[16];

        private FloatBuffer bodyVertices;
        private ShortBuffer bodyIndices;
        private FloatBuffer bodyUVs;
        private FloatBuffer finVertices;
        private ShortBuffer finIndices;
        private FloatBuffer finUVs;

	public BettaBowl(Resources res, TexturedObjectRenderer renderer, Fader fader) {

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
                
                ByteBuffer cb = ByteBuffer.allocateDirect(
                        // (number of coordinate values * 4 bytes per float)
                        textureCoords.length * 4);
                // use the device hardware's native byte order
                cb.order(ByteOrder.nativeOrder());

                // create a floating point buffer from the ByteBuffer
                mCubeTextureCoordinates = cb.asFloatBuffer();
                mCubeTextureCoordinates.put(textureCoords);
                mCubeTextureCoordinates.position(0);

                // initialize byte buffer for the draw list
                ByteBuffer dlb = ByteBuffer.allocateDirect(
                                // (# of coordinate values * 2 bytes per short)
                                drawOrder.length * 2);
                dlb.order(ByteOrder.nativeOrder());
                drawListBuffer = dlb.asShortBuffer();
                drawListBuffer.put(drawOrder);
                drawListBuffer.position(0);

                // Three texture names: [0] fish, [1] glass, [2] black backdrop. A zero in any slot
                // is rejected at the end of the constructor.
                GLES20.glGenTextures ( 3, textureHandle, 0 );
                DemoRenderer.checkGlError ( "glGenTextures" );
                                                
                BitmapFactory.Options opts = new BitmapFactory.Options ();
                // Keep the bitmap at its source pixel size instead of scaling it to screen
                // density.
                opts.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.black, opts);        
        
                // Bind the texture handle to the 2D texture target.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[2]);
                DemoRenderer.checkGlError ( "glBindTexture" );

                // Configure min/mag filtering, i.e. what scaling method do we use if what we're rendering
                // is smaller or larger than the source image.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                DemoRenderer.checkGlError ( "glTexParameter" );

                // Load the bitmap into the bound texture.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

                // Recycle the bitmap, since its data has been loaded into OpenGL.
                bitmap.recycle();
                
                // Direct buffers in native order let GL read vertex data without a Java-side copy.
                // Each buffer is rewound to 0 so drawing starts at the first element.
                ByteBuffer vb = ByteBuffer.allocateDirect(Body.vertices.length * 6);
                vb.order(ByteOrder.nativeOrder());
                bodyVertices = vb.asFloatBuffer();
                bodyVertices.put(Body.vertices);
                bodyVertices.position(0);
                
                ByteBuffer ib = ByteBuffer.allocateDirect(Body.indices.length * 4);
                ib.order(ByteOrder.nativeOrder());
                bodyIndices = ib.asShortBuffer();
                bodyIndices.put(Body.indices);
                bodyIndices.position(0);
                
                ByteBuffer vb2 = ByteBuffer.allocateDirect(Fins.vertices.length * 6);
                vb2.order(ByteOrder.nativeOrder());
                finVertices = vb2.asFloatBuffer();
                finVertices.put(Fins.vertices);
                finVertices.position(0);
                
                ByteBuffer ib2 = ByteBuffer.allocateDirect(Fins.indices.length * 4);
                ib2.order(ByteOrder.nativeOrder());
                finIndices = ib2.asShortBuffer();
                finIndices.put(Fins.indices);
                finIndices.position(0);
                
                ByteBuffer ub = ByteBuffer.allocateDirect(Body.uvs.length * 4);
                ub.order(ByteOrder.nativeOrder());
                bodyUVs = ub.asFloatBuffer();
                bodyUVs.put(Body.uvs);
                bodyUVs.position(0);
                
                ByteBuffer ub2 = ByteBuffer.allocateDirect(Fins.uvs.length * 4);
                ub2.order(ByteOrder.nativeOrder());
                finUVs = ub2.asFloatBuffer();
                finUVs.put(Fins.uvs);
                finUVs.position(0);

                DemoRenderer.checkGlError ( "glGenTextures" );
                                                
                opts = new BitmapFactory.Options ();
                opts.inScaled = false;
                bitmap = BitmapFactory.decodeResource(res, R.drawable.betta, opts);        
        
                // Bind the texture handle to the 2D texture target.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
                DemoRenderer.checkGlError ( "glBindTexture" );

                // Configure min/mag filtering, i.e. what scaling method do we use if what we're rendering
                // is smaller or larger than the source image.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                DemoRenderer.checkGlError ( "glTexParameter" );

                // Load the bitmap into the bound texture.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

                // Recycle the bitmap, since its data has been loaded into OpenGL.
                bitmap.recycle();
                
                // Reuses opts from the fish texture, so inScaled is still false.
                bitmap = BitmapFactory.decodeResource(res, R.drawable.glass, opts);        
                
                // Bind the texture handle to the 2D texture target.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[1]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                DemoRenderer.checkGlError ( "glBindTexture" );

                // Load the bitmap into the bound texture.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

                // Recycle the bitmap, since its data has been loaded into OpenGL.
                bitmap.recycle();
        
                // Checked only after all three uploads. A failure here throws, and no panels are
                // built.
                if (textureHandle[0] == 0 || textureHandle[1] == 0 || textureHandle[2] == 0)
                {
                    throw new RuntimeException("Error loading texture.");
                }
                
                this.renderer = renderer;
                this.fader = fader;
                
                // One panel per cube face. Each has a centre two units out along one axis and four
                // corners at ±1. The array index is also passed to the panel's clipping setup.
                panels = new Panel[6];
                panels[0] = new Panel(new Vector(0.0f, 2.0f, 0.0f), 
                                      new float[] {1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, -1.0f});
                panels[1] = new Panel(new Vector(2.0f, 0.0f, 0.0f), 
                                      new float[] {1.0f, 1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
                panels[2] = new Panel(new Vector(0.0f, 0.0f, 2.0f), 
                                      new float[] {-1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, 1.0f});
                panels[3] = new Panel(new Vector(-2.0f, 0.0f, 0.0f), 
                                      new float[] {-1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, -1.0f, -1.0f, 1.0f, -1.0f});
                panels[4] = new Panel(new Vector(0.0f, -2.0f, 0.0f),
                                      new float[] {-1.0f, -1.0f, -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f});
                panels[5] = new Panel(new Vector(0.0f, 0.0f, -2.0f),
                                      new float[] {1.0f, 1.0f, -1.0f, 1.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, 1.0f, -1.0f});
        }

	/**
	 * Draws the mirrored bowl first, dims it with the fader, then draws the upright bowl on top.
	 */
	public void draw(float[] matrix, Quaternion orientation) {
		
		// Prep transformation matrix for drawing underwater bowl
		float[] bowlShiftedMatrix = new float[16];
		
		// The caller's matrix is changed in place below, so the untouched copy must be taken
		// first.
		System.arraycopy(matrix, 0, bowlShiftedMatrix, 0, 16);
		// Shifts down 2.5 and flips Y, which gives the reflection under the bowl.
		Matrix.translateM(matrix, 0, 0.0f, -2.5f, 0.0f);
		Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f);
		
		drawBowl(matrix, orientation);
		
		// Runs between the two bowls, so only the reflection is dimmed.
		fader.render(0.5f);
		
		drawBowl(bowlShiftedMatrix, orientation);
		
	}
	
	
	/**
	 * For each panel whose clipping setup succeeds, draws the backdrop, then the fish, then the
	 * glass over them.
	 */
	public void drawBowl(float[] matrix, Quaternion orientation) {
		// Set up model transformation matrix
        Matrix.multiplyMM(matrixProduct, 0, matrix, 0, orientation.getMatrix(), 0);
        // Together with the 5x scale below, the net model scale is 0.25 × 5 = 1.25.
        Matrix.scaleM(matrixProduct, 0, 0.25f, 0.25f, 0.25f);

        // The fixed direction (0, 0, -1) rotated by the bowl orientation. It is given to every
        // panel's clipping setup.
        Vector at = atCamera.matrixMultiply(orientation.getMatrix());
        
        Matrix.scaleM(matrixProduct, 0, 5f, 5f, 5f);
		// Draw textured bowl
		GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, so the glass texture lets the fish show through.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
		for (int i = 0; i < panels.length; i++) {
	        
			// Set on every pass because other scenes may leave a different depth function behind.
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
			// Render exterior of bowl.
			System.arraycopy(matrixProduct, 0, distortedMatrix, 0, 16);
			
			// A fresh copy per panel keeps changes the panel makes to distortedMatrix from
			// carrying over to the next panel.
			if (panels[i].setUpClipping(distortedMatrix, at, i, renderer)) {
	
				// With depth writes off, the black backdrop cannot hide the fish drawn after it.
				GLES20.glDepthMask(false);
				renderer.render(textureHandle[2], matrixProduct, panels[i].getVertices(), 
	                            panels[i].getIndices(), panels[i].getNumIndices(), panels[i].getTextureCoordinates());
				
				// Fish scale is 1.25 × 0.2 = 0.25 of the bowl's unit size.
				GLES20.glDepthMask(true);
				// Draw underwater bowl objects
		        Matrix.scaleM(distortedMatrix, 0, 0.2f, 0.2f, 0.2f);
				renderer.render(textureHandle[0], distortedMatrix, bodyVertices, bodyIndices, Body.indices.length, bodyUVs);
				renderer.render(textureHandle[0], distortedMatrix, finVertices, finIndices, Fins.indices.length, finUVs);
	
				// Glass goes last, with depth writes on, so it blends over the fish already drawn.
				renderer.render(textureHandle[1], matrixProduct, panels[i].getVertices(), 
	                            panels[i].getIndices(), panels[i].getNumIndices(), panels[i].getTextureCoordinates());
				
				// Called only when setup returned true, so every teardown matches a setup.
				panels[i].tearDownClipping();
			}
			
			Log.d("com.soldeza.executivedemo", "Draw panel #" + i);
		}
        // Turns blending back off so later draws in the frame are opaque.
        GLES20.glDisable(GLES20.GL_BLEND);
	}

}
