/*
 * Both constructors pair the matrix-aware pass-through vertex shader with a fragment shader. The
 * no-argument constructor uses GPUImage's pass-through fragment shader.
 */
package com.cyroren.gallery.preview.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Draws the picture as it is, or through a fragment shader that needs no uniforms of its own.
 */
public class DefaultImageFilter extends ImageFilter {

    public DefaultImageFilter() {
        this(GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }

    public DefaultImageFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }
}
