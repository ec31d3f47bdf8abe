/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context, so its renderer can use GLES20 calls.
 */
package com.cyroren.gallery.preview.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The preview's GL ES 2.0 view.
 */
public class GalaryGLSurfaceView extends GLSurfaceView {

    public GalaryGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before setRenderer, as GLSurfaceView requires.
        setEGLContextClientVersion(2);
    }

    /**
     * Public so the screen can stop the GL thread of a view it is about to remove.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
