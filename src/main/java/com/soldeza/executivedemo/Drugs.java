/*
 * Plays an audio clip while a textured fish spins, and reports itself finished once playback
 * stops. The constructor copies the body and fin geometry into direct buffers in native byte
 * order. It also uploads one bitmap as a texture, so it needs a current GL context. Each draw call
 * starts the player the first time and rotates the model about the Y axis by an angle that grows
 * with uptime. It then renders the body and fins through the shared renderer. The call returns
 * whether audio is still playing, which tells the caller when to drop the scene.
 */
package com.soldeza.executivedemo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.soldeza.bettabowl.Body;
import com.soldeza.bettabowl.Fins;
import com.soldeza.quaternions.Quaternion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Drugs implements Scene {

	/**
	 * Only slot 0 receives a texture name, because the constructor generates a single texture.
	 */
	int[] textureHandle = new int[3];
	private int mMVPMatrixHandle;
    private int mPositionHandle;
    private int mColorHandle;
    private int mTextureUniformHandle;
    private int mTextureCoordinateHandle;

	private TexturedObjectRenderer renderer;

    private FloatBuffer bodyVertices;
    private ShortBuffer bodyIndices;
    private FloatBuffer bodyUVs;
    private FloatBuffer finVertices;
    private ShortBuffer finIndices;
    private FloatBuffer finUVs;
	MediaPlayer player;
	/**
	 * Guards the player.start call so playback begins on the first draw, not at construction.
	 */
	boolean started;

	public Drugs(Resources res, Context context, TexturedObjectRenderer renderer) {
		// The player is created here but stays idle until the first draw.
		player = MediaPlayer.create(context, R.raw.yourbrainondrugs);
		started = false;
		
        // Native byte order lets GL read the values as the platform lays them out; each buffer is
        // rewound to position 0 after put so rendering starts at the first element.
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

        // checkGlError throws a RuntimeException if GL reports any pending error, so a failed
        // texture setup stops construction.
        GLES20.glGenTextures ( 1, textureHandle, 0 );
        DemoRenderer.checkGlError ( "glGenTextures" );
                                        
        BitmapFactory.Options opts = new BitmapFactory.Options ();
        // Turning off density scaling keeps the texture at the bitmap's pixel size.
        opts.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.betta, opts);        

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
        
        this.renderer = renderer;
	}
	
	@Override
	public boolean draw(float[] matrix) {

		if (!started)
		{
			player.start();
			started = true;
		}
		
		// Set up model transformation matrix
		float[] modelMatrix = new float[16];
		// The angle is uptime in milliseconds divided by 300, so at 3000 ms it is 10 and it keeps
		// growing each frame.
		Quaternion modelQuaternion = Quaternion.createFromAxisAngle(0.0f, 1.0f, 0.0f,  SystemClock.uptimeMillis() / 300.0f);
		
		// The rotation goes on the right of the incoming matrix, so it turns the model in its own
		// space before the view and projection apply.
		Matrix.multiplyMM(modelMatrix, 0, matrix, 0, modelQuaternion.getMatrix(), 0);
		
		// Draw fish body and fins
		GLES20.glDepthFunc(GLES20.GL_ALWAYS);
        // Depth testing was set to always pass just above, so body and fins draw regardless of
        // stored depth, and that setting stays in effect after this call.
        renderer.render(textureHandle[0], modelMatrix, bodyVertices, bodyIndices, Body.indices.length, bodyUVs);
        renderer.render(textureHandle[0], modelMatrix, finVertices, finIndices, Fins.indices.length, finUVs);

		// Once playback ends, the player is released and false is returned, so the renderer
		// removes this scene.
		boolean playing = player.isPlaying();
		if (!playing)
		{
			player.release();
		}
		return playing;
	}

}
