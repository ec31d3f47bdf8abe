/*
 * Draws a translate action frame by frame. For each frame, translate builds the model matrix from
 * the action's value and leaves projection times model in the inherited projectionMatrix, and the
 * renderer draws the picture with it. animate covers the whole action and hands each frame to the
 * base class with its overall index. renderFrame draws one frame at the output's real aspect. The
 * perspective must be rebuilt before every translate, because translate overwrites
 * projectionMatrix with the product.
 */
package com.cyroren.gallery.preview.animation;

import android.opengl.Matrix;

import com.cyroren.gallery.preview.gl.MatrixUtils;
import com.cyroren.gallery.preview.template.AnimationAction;

/**
 * Moves the picture along one axis: TRANSLATE_X and TRANSLATE_Y move it from the action's "from"
 * to its "to" offset, TRANSLATE_Z moves it nearer or farther from its resting depth of -2.
 */
public class TranslateAnimation extends AnimationRenderer {
    public TranslateAnimation(int frameRate, VideoRenderer renderer) {
        this.frameRate = frameRate;
        this.renderer = renderer;
    }

    public void animate(AnimationAction action, VideoEncoder encoder, int picIndex, int offsetInAction) {
        // The loop bound comes from computeSpan at this frame rate. Frame i is passed on as
        // offsetInAction + i.
        int totalFrames = action.computeSpan(frameRate);
        for (int i = 0; i < totalFrames; i++) {
            // The aspect is fixed at 1, as in the other animations' animate.
            MatrixUtils.perspectiveM(projectionMatrix, 45, 1, 1, 10);
            translate(action, i);
            renderer.onDraw(projectionMatrix);
            super.animate(action, encoder, picIndex, offsetInAction + i);
        }
    }

    @Override
    public void renderFrame(AnimationAction action, int frameIndex) {
        // Here the real output aspect is used, for example 1280 / 720 ≈ 1.78.
        MatrixUtils.perspectiveM(projectionMatrix, 45, (float) renderer.getOutputWidth()
                / renderer.getOutputHeight(), 1, 10);
        translate(action, frameIndex);
        renderer.onDraw(projectionMatrix);
    }

    // Leaves projection * model in projectionMatrix
    private void translate(AnimationAction action, int frameIndex) {
        // A separate result array is needed, because multiplyMM gives undefined results when the
        // result overlaps an input.
        float[] tempMatrix = new float[16];
        float value = action.valueAt(frameIndex, frameRate);
        Matrix.setIdentityM(modelMatrix, 0);
        switch (action.getType()) {
            case TRANSLATE_X:
                // A depth of -2 places the quad between the near plane at 1 and the far plane at
                // 10.
                Matrix.translateM(modelMatrix, 0, value, 0, -2);
                break;
            case TRANSLATE_Y:
                Matrix.translateM(modelMatrix, 0, 0, value, -2);
                break;
            default:
                // Covers TRANSLATE_Z and any other type. The quad stays visible while -2 + value
                // lies between -1 and -10, that is, for values from -8 to 1.
                Matrix.translateM(modelMatrix, 0, 0, 0, -2 + value);
                break;
        }
        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        System.arraycopy(tempMatrix, 0, projectionMatrix, 0, tempMatrix.length);
    }
}
