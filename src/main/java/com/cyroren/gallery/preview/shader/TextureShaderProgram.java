package com.cyroren.gallery.preview.shader;

import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniformMatrix4fv;

import android.content.Context;
import android.opengl.GLES20;

import com.cyroren.gallery.R;

/**
 * 纹理处理的shader
 */

public class TextureShaderProgram extends ShaderProgram {
	// Uniform locations u_Matrix
	private final int uMatrixLocation;
	private final int uTextureUnitLocation;

	// Attribute locations position
	private final int positionLocation;
	private final int textureCoordinatesLocation;

	public TextureShaderProgram(Context context) {
		super(context, R.raw.texture_vertex_shader, R.raw.texture_fragment_shader);
		
		// Retrieve uniform locations for the shader program.
		uMatrixLocation = glGetUniformLocation(programId, U_MATRIX);
		uTextureUnitLocation = glGetUniformLocation(programId, U_TEXTURE_UNIT);
		
		// Retrieve attribute locations for the shader program.
		positionLocation = glGetAttribLocation(programId, POSITION);
		textureCoordinatesLocation = glGetAttribLocation(programId, A_TEXTURE_COORDINATES);
	}

	/**
	 * Programs built from source strings use inputImageTexture for the sampler and
	 * inputTextureCoordinate for the coordinates. Both constructors fill the same fields from
	 * different names, so the getters work the same for either.
	 */
	public TextureShaderProgram(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);

		uMatrixLocation = glGetUniformLocation(programId, U_MATRIX);

		// Retrieve uniform locations for the shader program.
		uTextureUnitLocation = glGetUniformLocation(programId, INPUT_IMAGE_TEXTURE);

		// Retrieve attribute locations for the shader program.
		positionLocation = glGetAttribLocation(programId, POSITION);
		textureCoordinatesLocation = glGetAttribLocation(programId, INPUT_TEXTURE_COORDINATE);
	}
	
	/**
	 * Always uses texture unit 0. The value 0 given to the sampler must match the unit chosen by
	 * glActiveTexture. This program must be current when this is called.
	 */
	public void setUniforms(float[] matrix, int textureId) {
		// Pass the matrix into the shader program.
		glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
		
		// Set the active texture unit to texture unit 0.
		glActiveTexture(GLES20.GL_TEXTURE0);
		
		// Bind the texture to this unit.
		glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		
		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		glUniform1i(uTextureUnitLocation, 0);
	}
	
	public int getPositionAttributeLocation() {
		return positionLocation;
	}
	
	public int getTextureCoordinatesAttributeLocation() {
		return textureCoordinatesLocation;
	}
	
	public int getTextureUnitLocation() {
		return uTextureUnitLocation;
	}

}
