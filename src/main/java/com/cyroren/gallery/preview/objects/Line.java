package com.cyroren.gallery.preview.objects;

import android.opengl.GLES20;

import com.cyroren.gallery.preview.data.VertexArray;
import com.cyroren.gallery.preview.shader.ColorShaderProgram;

public class Line {
	private static final int POSITION_COMPONENT_COUNT = 2;
	private static final int COLOR_COMPONENT_COUNT = 3;
	// 4 bytes per float
	private static final int STRIDE =
			(POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT)
			* 4;
	private static final float[] VERTICES = {
		// Position           Color
		// ( x,   y)         (r, g, b)
		0f,      -0.4f,       0f, 0f, 1f,
		0f,       0.4f,       1f, 0f, 0f
	};
	private final VertexArray vertexArray;
	public Line() {
		vertexArray = new VertexArray(VERTICES);
	}
	public void bindData(ColorShaderProgram colorProgram) {
		vertexArray.setVertexAttribPointer(
				0,
				colorProgram.getPositionAttributeLocation(),
				POSITION_COMPONENT_COUNT, STRIDE);
		// Color data starts right after the two position components of each vertex.
		vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT,
				colorProgram.getColorAttributeLocation(),
				COLOR_COMPONENT_COUNT, STRIDE);
	}

	public void draw() {
		// GL_LINES draws one segment between the two vertices. The count 2 matches the two rows in
		// VERTICES.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
	}
}
