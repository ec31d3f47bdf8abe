/*
 * The base of every filter. The shader sources are kept at construction, and init builds the
 * program and quad on the GL thread, then calls onInit so subclasses can look up their uniforms.
 * draw sets the viewport from setSize, binds the program, matrix, texture and quad, calls
 * onDrawArraysPre for subclass uniforms, and then draws. Subclasses therefore see a built program
 * in onInit and a program in use in onDrawArraysPre.
 */
package com.cyroren.gallery.preview.filter;

import android.opengl.GLES20;

import com.cyroren.gallery.preview.objects.Quad;
import com.cyroren.gallery.preview.shader.TextureShaderProgram;

/**
 * Draws a texture on the full-view quad through a fragment shader, with the animation matrix
 * applied to the quad. Shaders use the GPUImage names: position, inputTextureCoordinate,
 * inputImageTexture and the varying textureCoordinate; the vertex shader adds u_Matrix.
 * Built anywhere; init, setSize and draw run on the GL thread.
 */
public abstract class ImageFilter {

    /**
     * The GPUImage pass-through vertex shader with the matrix applied to the position.
     */
    protected static final String VERTEX_SHADER = withMatrix(
            jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.NO_FILTER_VERTEX_SHADER);

    /**
     * The sources are kept so that init can build the program again.
     */
    private final String vertexShader;
    private final String fragmentShader;
    protected TextureShaderProgram program;
    private Quad quad;
    /**
     * Becomes true after the first init. Nothing here sets it back.
     */
    private boolean initialized = false;
    /**
     * Both are 0 until setSize runs, and draw uses them for the viewport.
     */
    protected int width;
    protected int height;

    protected ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds the program on the current GL context. Calling it again builds a new one, for
     * another context.
     */
    public void init() {
        // Each call makes a new program and quad, and the fields then point at the newest ones.
        program = new TextureShaderProgram(vertexShader, fragmentShader);
        quad = new Quad(1, 1);
        onInit();
        initialized = true;
    }

    /**
     * Runs at the end of init, with the program built: subclasses look their uniforms up here.
     */
    public void onInit() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The viewport the filter draws into, in pixels.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws textureId on the quad, transformed by matrix (projection * model), into the current
     * framebuffer.
     */
    public void draw(int textureId, float[] matrix) {
        // The viewport is set on every draw because the same context may have drawn at another
        // size in between.
        GLES20.glViewport(0, 0, width, height);
        // glUniform calls apply to the program in use, so useProgram must come before setUniforms
        // and onDrawArraysPre.
        program.useProgram();
        program.setUniforms(matrix, textureId);
        quad.bindData(program);
        onDrawArraysPre();
        quad.draw();
    }

    /**
     * Runs with the program in use, just before the quad is drawn: subclasses set their uniforms
     * here.
     */
    protected void onDrawArraysPre() {
    }

    /**
     * Puts u_Matrix into a GPUImage vertex shader: gl_Position = u_Matrix * position.
     */
    protected static String withMatrix(String vertexShader) {
        // The replacement needs that exact text. Without it, u_Matrix is declared but the position
        // is not transformed.
        return "uniform mat4 u_Matrix;\n"
                + vertexShader.replace("gl_Position = position;", "gl_Position = u_Matrix * position;");
    }
}
