package com.soldeza.executivedemo;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws an indexed, textured mesh with one program linked at construction. The caller owns the
 * texture and the buffers.
 */
public class TexturedObjectRenderer {
	/**
	 * The output is vColor times the texture sample. With vColor white, the texture shows
	 * unchanged.
	 */
	private final String fragmentShaderCode =
            "precision mediump float; " +
            "uniform vec4 vColor; " +
            "uniform sampler2D u_Texture; " +
            "varying vec2 v_TexCoordinate; " +
            "void main() {" +
            "  gl_FragColor = vColor * texture2D(u_Texture, v_TexCoordinate);" + //Modulate texture with color for shading
            "}";

	private final String vertexShaderCode =
			"uniform mat4 uMVPMatrix;" +	//constant through whole thing
			"attribute vec4 vPosition;" +	//per vertex position
			"attribute vec2 a_TexCoordinate; " + 	//Per vertex texture coordinate information
			"varying vec2 v_TexCoordinate;" + 	//This will be passed into the fragment shader.
			"void main() {" +
			// the matrix must be included as a modifier of gl_Position
			"  gl_Position = uMVPMatrix * vPosition;" +
			"  v_TexCoordinate = a_TexCoordinate;" + //Pass though the texture coordinate. 
			"}";	
    
	/**
	 * The program is linked once and reused by every render call.
	 */
	int mProgram;
	
	// Set color with red, green, blue and alpha (opacity) values
	final float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };
	
	/**
	 * Compiling and linking need a current GL ES 2.0 context on the calling thread.
	 */
	public TexturedObjectRenderer() {
		// prepare shaders and OpenGL program
        int vertexShader = DemoRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                                                   vertexShaderCode);
        int fragmentShader = DemoRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                                                     fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        DemoRenderer.checkGlError("glCreateProgram");             

        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        DemoRenderer.checkGlError("glAttachShader");             

        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        DemoRenderer.checkGlError("glAttachShader");             

        GLES20.glLinkProgram(mProgram);                  // creates OpenGL ES program executables
        DemoRenderer.checkGlError("glLinkProgram");             
	}
	/**
	 * id is the GL texture name. vertexBuffer holds packed x,y,z floats, and textureBuffer holds
	 * packed s,t floats with one pair per vertex. drawCount is how many unsigned-short indices are
	 * read from drawListBuffer. Only textureBuffer is rewound here, so vertexBuffer and
	 * drawListBuffer must already be at position 0.
	 */
	public void render(int id, float[] mvpMatrix,
			FloatBuffer vertexBuffer, ShortBuffer drawListBuffer, int drawCount,
			FloatBuffer textureBuffer) {
		    // Add program to OpenGL environment
	        GLES20.glUseProgram(mProgram);          
	        DemoRenderer.checkGlError("glUseProgram");             

	        // get handle to fragment shader's vColor member
	    	int colorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
	    	DemoRenderer.checkGlError("glGetUniformLocation");             

	        // Get handle to vertex shader's vPosition member
	        int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
	        DemoRenderer.checkGlError("glGetAttribLocation");
	        
	        int mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
	        DemoRenderer.checkGlError("glGetUniformLocation");             

	        int mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
	        DemoRenderer.checkGlError("glGetAttribLocation");             

	        
	        // White leaves the texture colors as they are.
	        GLES20.glUniform4fv(colorHandle, 1, color, 0);
	        DemoRenderer.checkGlError("glUniform4fv");             
	        
	        //Now bind the texture handle
    		// Set the active texture unit to texture unit 0.
    		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    		
    		// Bind the texture to this unit.
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            DemoRenderer.checkGlError("glBindTexture");
            
    		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
    		GLES20.glUniform1i(mTextureUniformHandle, 0);
    	    // The sampler value 0 matches GL_TEXTURE0 activated above; changing one means changing
    	    // the other.
    	    DemoRenderer.checkGlError("glUniform1i");             
    		
	    	// get handle to shape's transformation matrix
	    	int mvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
	        DemoRenderer.checkGlError("glGetUniformLocation");             
	    	
	    	// Pass the matrix into the shader program.
	    	GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
	        DemoRenderer.checkGlError("glUniformMatrix4fv");             

	        // Enable a handle to the triangle vertices
	        GLES20.glEnableVertexAttribArray(mPositionHandle);

	        // Prepare the triangle coordinate data
	        int vertexStride = 3 * 4; // 4 bytes per float
	        // Each vertex is three floats, a 12-byte stride.
	        GLES20.glVertexAttribPointer(mPositionHandle, 3,
	                                     GLES20.GL_FLOAT, false,
	                                     vertexStride, vertexBuffer);
	        DemoRenderer.checkGlError("glVertexAttribPointer");             

	    	
	        // The attribute pointer reads from the buffer's current position, so the buffer is
	        // rewound to the first pair.
	        textureBuffer.position(0);
	        // Pass in the texture coordinate information
	        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
	        DemoRenderer.checkGlError("glEnableVertexAttribArray");             
	        
        	// Each texture coordinate is two floats, an 8-byte stride.
        	GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 
					2 * 4, textureBuffer);
	        DemoRenderer.checkGlError("glVertexAttribPointer");             
	        
	       
	        // Draw the square
	        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawCount,
	                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	        // For a quad, drawCount is 6, which gives two triangles.
	        DemoRenderer.checkGlError("glDrawElements");             

	        // Disable vertex array
	        GLES20.glDisableVertexAttribArray(mPositionHandle);
	        // Both arrays are disabled so they don't stay enabled for the next program's draw.
	        // Blend and depth state are not set here and carry over from earlier draws.
	        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
	        DemoRenderer.checkGlError("glDisableVertexAttribArray");             

	}
}
