/*
 * Pairs GPUImage's 3x3 sampling shaders with the matrix-aware vertex step. onInit finds the three
 * uniforms once the program exists. Every draw then uploads the current kernel and the size of one
 * pixel, so setSize must have run before drawing. The default kernel has a 1 in the centre and 0
 * elsewhere, so the picture comes out unchanged until another kernel is set.
 */
package com.cyroren.gallery.preview.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;

/**
 * Runs a 3x3 convolution kernel over the picture, sampling the neighbours one output pixel apart.
 */
public class ConvolutionFilter extends ImageFilter {
    private float[] convolutionKernel = new float[] {
            0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f
    };
    private int uniformConvolutionMatrix;
    private int uniformTexelWidth;
    private int uniformTexelHeight;

    public ConvolutionFilter() {
        super(withMatrix(GPUImage3x3TextureSamplingFilter.THREE_X_THREE_TEXTURE_SAMPLING_VERTEX_SHADER),
                GPUImage3x3ConvolutionFilter.THREE_X_THREE_TEXTURE_SAMPLING_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, because the program exists only then. The names must match
        // the shader's uniforms.
        uniformConvolutionMatrix = GLES20.glGetUniformLocation(program.getProgram(), "convolutionMatrix");
        uniformTexelWidth = GLES20.glGetUniformLocation(program.getProgram(), "texelWidth");
        uniformTexelHeight = GLES20.glGetUniformLocation(program.getProgram(), "texelHeight");
    }

    /**
     * Row by row, top left first; used from the next draw on.
     */
    public void setConvolutionKernel(float[] convolutionKernel) {
        // The array is kept, not copied, so later writes into it show in the next draw.
        this.convolutionKernel = convolutionKernel;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniformMatrix3fv(uniformConvolutionMatrix, 1, false, convolutionKernel, 0);
        // One pixel in texture coordinates. Example: a width of 720 gives about 0.00139.
        GLES20.glUniform1f(uniformTexelWidth, 1.0f / width);
        GLES20.glUniform1f(uniformTexelHeight, 1.0f / height);
    }
}
