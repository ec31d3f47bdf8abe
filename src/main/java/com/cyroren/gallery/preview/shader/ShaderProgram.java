/*
 * Base for GL shader programs. A constructor compiles a vertex and a fragment shader, from raw
 * resources or from source strings, links them with ShaderHelper and keeps the ids. Subclasses
 * then look up uniform and attribute locations by the name constants below, which must match the
 * identifiers in the shader sources. ShaderHelper returns 0 for a failed compile or link, so a
 * failure leaves programId at 0 instead of throwing.
 */
package com.cyroren.gallery.preview.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.cyroren.gallery.preview.gl.ShaderHelper;
import com.cyroren.gallery.preview.gl.TextResourceReader;

abstract class ShaderProgram {
    // Uniform constants
    protected static final String U_MATRIX = "u_Matrix";
    protected static final String U_TEXTURE_UNIT = "u_TextureUnit";
    // Attribute constants
    protected static final String POSITION = "position";
    protected static final String A_COLOR = "a_Color";
    protected static final String A_TEXTURE_COORDINATES = "a_TextureCoordinates";
    /**
     * The input* names are used by TextureShaderProgram's source-string constructor.
     */
    protected static final String INPUT_IMAGE_TEXTURE = "inputImageTexture";
    protected static final String INPUT_TEXTURE_COORDINATE = "inputTextureCoordinate";

    // Shader program
    private int vertexShaderId;
    private int fragmentShaderId;
    protected final int programId;

    protected ShaderProgram(Context context, int vertexShaderResourceId,
                            int fragmentShaderResourceId) {
        // Compile the shaders and link the program.
        vertexShaderId = ShaderHelper.compileVertexShader(TextResourceReader
                .readTextFileFromResource(context, vertexShaderResourceId));
        fragmentShaderId = ShaderHelper.compileFragmentShader(TextResourceReader.readTextFileFromResource(context, fragmentShaderResourceId));
        programId = ShaderHelper.linkProgram(vertexShaderId, fragmentShaderId);
    }

    protected ShaderProgram(String vertexShaderSource,
                            String fragmentShaderSource) {
        // Compile the shaders and link the program.
        vertexShaderId = ShaderHelper.compileVertexShader(vertexShaderSource);
        fragmentShaderId = ShaderHelper.compileFragmentShader(fragmentShaderSource);
        programId = ShaderHelper.linkProgram(vertexShaderId, fragmentShaderId);
    }

    /**
     * Must be called before setting uniforms or drawing, since glUniform calls apply to the
     * current program.
     */
    public void useProgram() {
        // Set the current OpenGL shader program to this program.
        GLES20.glUseProgram(programId);
    }


    public int getProgram() {
        return programId;
    }

    /**
     * Deletes both shaders and the program. The ids are not reset, so the object must not be used
     * afterwards.
     */
    public void release() {
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);
        GLES20.glDeleteProgram(programId);
    }

}
