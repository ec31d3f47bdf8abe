/*
 * Builds a textured rectangle centred on the origin as a six-vertex triangle fan, points the
 * position and texture coordinate attributes of a shader into its interleaved vertex data, and
 * draws it.
 */
package com.cyroren.gallery.preview.objects;

import android.opengl.GLES20;

import com.cyroren.gallery.preview.data.VertexArray;
import com.cyroren.gallery.preview.shader.TextureShaderProgram;

public class Quad {
	private static final int POSITION_COMPONENT_COUNT = 2;
	private static final int TEXTURE_COMPONENT_COUNT = 2;
	// 4 bytes per float
	private static final int STRIDE =
			(POSITION_COMPONENT_COUNT + TEXTURE_COMPONENT_COUNT)
			* 4;

	private final VertexArray vertexArray;
	public Quad(int uRatio, int vRatio) {
		// Corners sit at ±0.85 in both axes. T is 1 at the bottom edge (y = -0.85) and 0 at the
		// top edge. The centre (0, 0) samples (0.5, 0.5), and the sixth row repeats the second so
		// the fan closes.
		float[] VERTICES = {
				// Order of coordinates: X, Y, S, T
				// Triangle Fan
				0f,    0f,    0.5f,    0.5f,
				-1.0f * 0.85f, -1.0f * 0.85f, 0f, 1.0f,
				1.0f * 0.85f, -1.0f * 0.85f, 1.0f, 1.0f,
				1.0f * 0.85f, 1.0f * 0.85f, 1.0f, 0.0f,
				-1.0f * 0.85f, 1.0f * 0.85f, 0f, 0.0f,
				-1.0f * 0.85f, 0.85f * -1.0f, 0f, 1.0f
			};
		vertexArray = new VertexArray(VERTICES);
	}
	
	public void bindData(TextureShaderProgram textureProgram) {
		// Positions start at float offset 0 and texture coordinates at offset 2, with a stride of
		// 16 bytes per vertex.
		vertexArray.setVertexAttribPointer(0, textureProgram.getPositionAttributeLocation(), POSITION_COMPONENT_COUNT, STRIDE);
		vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT, textureProgram.getTextureCoordinatesAttributeLocation(), TEXTURE_COMPONENT_COUNT, STRIDE);
	}
	/**
	 * Does the same binding as bindData, but takes raw attribute locations instead of a program.
	 */
	public void setPosition(int positionLocation, int textureLocation) {
		vertexArray.setVertexAttribPointer(0, positionLocation, POSITION_COMPONENT_COUNT, STRIDE);
		vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT, textureLocation, TEXTURE_COMPONENT_COUNT, STRIDE);
	}
	public void draw() {
		// Six vertices in a fan produce four triangles, one per edge of the rectangle.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 6);
	}
}
