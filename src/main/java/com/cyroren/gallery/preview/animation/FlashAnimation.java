/*
 * Blinks the picture: runs of visible frames, drawn unscaled at depth -2, alternate with runs
 * where the color buffer is only cleared. animate walks every frame of the action for encoding and
 * time-stamps each one, visible or not. renderFrame derives the same on/off state for one preview
 * frame from its index.
 */
package com.cyroren.gallery.preview.animation;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cyroren.gallery.preview.gl.MatrixUtils;
import com.cyroren.gallery.preview.template.AnimationAction;

/**
 * 闪烁的动画效果
 */
public class FlashAnimation extends AnimationRenderer {
    public FlashAnimation(int frameRate, VideoRenderer renderer) {
        this.frameRate = frameRate;
        this.renderer = renderer;
    }

    public void animate(AnimationAction action, VideoEncoder encoder, int picIndex, int offsetInAction) {
        int totalFrames = action.computeSpan(frameRate);
        // The blink period is a tenth of a second, which is 3 frames at 30 fps. Frame rates below
        // 10 give 0, which the modulo and division below cannot take.
        int flashFrames = (int) (frameRate * 0.1);
        boolean visible = false;

        // 切换的频率
        for (int i = 0; i < totalFrames; i++) {
            // visible starts false and flips at i = 0. At 30 fps, frames 0–2 are drawn, 3–5
            // cleared, 6–8 drawn, and so on.
            if (i % flashFrames == 0) {
                visible = !visible;
            }

            float[] tempMatrix = new float[16];

            if (visible) {
                // 可见
                MatrixUtils.perspectiveM(projectionMatrix, 45, 1, 1, 10);
                Matrix.setIdentityM(modelMatrix, 0);
                Matrix.translateM(modelMatrix, 0, 0, 0, -2);
                Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
                System.arraycopy(tempMatrix, 0, projectionMatrix, 0,
                        tempMatrix.length);
                renderer.onDraw(projectionMatrix);

                super.animate(action, encoder, picIndex, offsetInAction + i);
            } else {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Cleared frames still get a timestamp, so the timeline stays continuous.
                super.animate(action, encoder, picIndex, offsetInAction + i);
            }
        }
    }

    @Override
    public void renderFrame(AnimationAction action, int frameIndex) {
        int flashFrames = (int) (frameRate * 0.1);
        // Even-numbered blocks of flashFrames are visible, which matches the toggle sequence in
        // animate.
        boolean visible = (frameIndex / flashFrames) % 2 == 0;

        float[] tempMatrix = new float[16];

        if (visible) {
            // 可见
            MatrixUtils.perspectiveM(projectionMatrix, 45, (float) renderer.getOutputWidth() / renderer.getOutputHeight(), 1, 10);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 0, 0, -2);
            Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            System.arraycopy(tempMatrix, 0, projectionMatrix, 0,
                    tempMatrix.length);
            renderer.onDraw(projectionMatrix);
        } else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
