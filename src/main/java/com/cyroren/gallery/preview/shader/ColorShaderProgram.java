package com.cyroren.gallery.preview.shader;

import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniformMatrix4fv;

import android.content.Context;

import com.cyroren.gallery.R;

/**
 * 颜色处理的shader
 */

public class ColorShaderProgram extends ShaderProgram {

    // Uniform locations u_Matrix
    private final int uMatrixLocation;

    // Attribute locations position
    private final int positionLocation;

    // Attribute locations a_Color
    private final int colorLocation;

    /**
     * Any of u_Matrix, position or a_Color that the linked program lacks gets the location -1.
     */
    public ColorShaderProgram(Context context) {
        super(context, R.raw.simple_vertex_shader,
                R.raw.simple_fragment_shader);

        // Retrieve uniform locations for the shader program.
        uMatrixLocation = glGetUniformLocation(programId, U_MATRIX);

        // Retrieve attribute locations for the shader program.
        positionLocation = glGetAttribLocation(programId, POSITION);
        // 片段处理需要的属性
        colorLocation = glGetAttribLocation(programId, A_COLOR);
    }

    /**
     * Expects a 16-float column-major 4x4 matrix starting at offset 0. Call useProgram first,
     * because uniforms go to the current program.
     */
    public void setMatrix(float[] matrix) {
        // Pass the matrix into the shader program.
        glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
    }

    public int getPositionAttributeLocation() {
        return positionLocation;
    }

    public int getColorAttributeLocation() {
        return colorLocation;
    }
}
