package com.soldeza.executivedemo;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A class that fades out (or in) to a black screen
 */
public class Fader {
    /**
     * Positions go through uMVPMatrix only. That is the orthographic matrix built in the
     * constructor, so the overlay ignores the scene's camera.
     */
    private final String vertexShaderCode =
            // This matrix member variable provides a hook to manipulate
            // the coordinates of the objects that use this vertex shader
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "void main() {" +
            // the matrix must be included as a modifier of gl_Position
            "  gl_Position = uMVPMatrix * vPosition;" +
            "}";

    /**
     * The output is the flat vColor, so the overlay is a single color whose alpha render() sets
     * each frame.
     */
    private final String fragmentShaderCode =
            "precision mediump float; " +
            "uniform vec4 vColor; " +
            "uniform sampler2D u_Texture; " +
            "varying vec2 v_TexCoordinate; " +
            "void main() {" +
            "  gl_FragColor = vColor;" +
            "}";

    FloatBuffer vertexBuffer;
    ShortBuffer drawListBuffer;
    int mProgram;
    
    // corners of the full-screen square, three coordinates per vertex
    float squareCoords[] = {
               -1.0f,  1.0f, 0.0f,   // top left
               -1.0f, -1.0f, 0.0f,   // bottom left
               1.0f, -1.0f, 0.0f,   // bottom right
               1.0f, 1.0f, 0.0f }; // top right

    /**
     * The two triangles (0,1,2) and (0,2,3) share the diagonal from top left to bottom right and
     * together cover the square.
     */
    short drawOrder[] =  {0, 1, 2, 0, 2, 3 }; // order to draw vertices

    // Set color with red, green, blue and alpha (opacity) values
    float[] color = { 0.0f, 0.0f, 0.0f, 0.0f };
    
    float[] matrix;
    
    /**
     * Set up a fader.
     */
    public Fader() {
        
        // This is a 4x4 column-major matrix, 16 floats, passed as uMVPMatrix.
        matrix = new float[16];
        // The orthographic box spans -1..1 on every axis, so the square with corners at ±1 and z =
        // 0 exactly fills the viewport.
        Matrix.orthoM(matrix, 0, -1, 1, -1, 1, -1, 1);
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

        // Six shorts at 2 bytes each need a 12-byte direct buffer for glDrawElements.
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        // Compiling and linking need a current GL ES 2.0 context, so a Fader must be built on the
        // renderer's thread.
        int vertexShader = DemoRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                                                   vertexShaderCode);
        int fragmentShader = DemoRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                                                     fragmentShaderCode);

        // create empty OpenGL ES Program
        mProgram = GLES20.glCreateProgram();
        DemoRenderer.checkGlError("glCreateProgram");             

        // add the vertex shader to program
        GLES20.glAttachShader(mProgram, vertexShader);           
        DemoRenderer.checkGlError("glAttachShader");             

        // add the fragment shader to program
        GLES20.glAttachShader(mProgram, fragmentShader);         
        DemoRenderer.checkGlError("glAttachShader");             

        // creates OpenGL ES program executables
        GLES20.glLinkProgram(mProgram);                          
        DemoRenderer.checkGlError("glLinkProgram");             
        
    }

    /**
     * Renders the black overlay at a given opacity level
     * 
     * @param opacity the opacity (0f = transparent, 1f = opaque) of the overlay
     */
    public void render(float opacity) {
        // Add program to OpenGL ES environment
        GLES20.glUseProgram(mProgram);          
        DemoRenderer.checkGlError("glUseProgram");             

        // get handle to fragment shader's vColor member
    	int colorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
    	DemoRenderer.checkGlError("glGetUniformLocation");             
    	// Only the alpha slot changes; RGB stays black. The value is kept in this array until the
    	// next call.
    	color[3] = opacity;

		GLES20.glUniform4fv(colorHandle, 1, color, 0);
		
    	int mvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
    	DemoRenderer.checkGlError("glGetUniformLocation");             

        // Get handle to vertex shader's vPosition member
        int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        DemoRenderer.checkGlError("glGetAttribLocation");             

    	// Pass the matrix into the shader program.
    	GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, matrix, 0);
    	DemoRenderer.checkGlError("glUniformMatrix4fv");             

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the triangle coordinate data
        int vertexStride = 3 * 4; // 4 bytes per float
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
                                     GLES20.GL_FLOAT, false,
                                     vertexStride, vertexBuffer);
        DemoRenderer.checkGlError("glVertexAttribPointer");             
		
		// The result is src * alpha + dst * (1 - alpha). For example, opacity 0.25 leaves 75% of
		// the scene showing under black. Blending stays enabled after render() returns.
		GLES20.glEnable( GLES20.GL_BLEND );
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		// With depth writes off, the overlay does not hide anything drawn after it.
		GLES20.glDepthMask(false);

        
        // Draw over the whole scene regardless of depth
        GLES20.glDepthFunc(GLES20.GL_ALWAYS);

        // Draw the square
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        DemoRenderer.checkGlError("glDrawElements");             
       
        // This restores the depth test and depth writes that the rest of the scene expects.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glDepthMask(true);
        
       
        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        
    }
}
