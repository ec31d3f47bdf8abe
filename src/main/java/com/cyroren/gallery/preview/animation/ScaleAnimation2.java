/*
 * Zooms the picture in or out linearly over an action. The scale factor starts at the action's
 * from value and changes by a fixed per-frame amount, which SCALE_IN subtracts and SCALE_OUT adds.
 * animate encodes and time-stamps every frame of the span, and renderFrame draws one preview frame
 * at a given index with the same formula. Types other than SCALE_IN and SCALE_OUT leave the image
 * unscaled at depth -2.
 */
package com.cyroren.gallery.preview.animation;

import android.opengl.Matrix;

import com.cyroren.gallery.preview.gl.MatrixUtils;
import com.cyroren.gallery.preview.template.AnimationAction;

public class ScaleAnimation2 extends AnimationRenderer {
    public ScaleAnimation2(int frameRate, VideoRenderer renderer) {
        this.frameRate = frameRate;
        this.renderer = renderer;
    }

    public void animate(AnimationAction action, VideoEncoder encoder, int picIndex, int offsetInAction) {
        float[] tempMatrix = new float[16];
        // 每一帧应该缩放的值
        float scalePerFrame = action.stepFraction(frameRate);

        // computeSpan is re-evaluated on each loop test.
        for (int i = 0; i < action.computeSpan(frameRate); i++) {
            MatrixUtils.perspectiveM(projectionMatrix, 45, 1, 1, 10);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 0, 0, -2);
            if (action.getType() == AnimationAction.AnimationType.SCALE_IN) {
                // Starting from 1.0 with 0.01 per frame, frame 10 uses 0.9 for SCALE_IN and 1.1
                // for SCALE_OUT. x and y scale equally, and the z factor of 0 flattens depth.
                Matrix.scaleM(modelMatrix, 0, action.getFrom() - i * scalePerFrame, action.getFrom() - i * scalePerFrame, 0);
            } else if (action.getType() == AnimationAction.AnimationType.SCALE_OUT) {
                Matrix.scaleM(modelMatrix, 0, action.getFrom() + i * scalePerFrame, action.getFrom() + i * scalePerFrame, 0);
            }

            Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            System.arraycopy(tempMatrix, 0, projectionMatrix, 0,
                    tempMatrix.length);
            renderer.onDraw(projectionMatrix);
            super.animate(action, encoder, picIndex, offsetInAction + i);
        }
    }

    public void renderFrame(AnimationAction action, int frameIndex) {
        float[] tempMatrix = new float[16];
        float scalePerFrame = action.stepFraction(frameRate);
        // The aspect ratio is fixed at 1 here, unlike the preview paths of ComposeAnimation and
        // FlashAnimation.
        MatrixUtils.perspectiveM(projectionMatrix, 45, 1, 1, 10);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 0, 0, -2);
        if (action.getType() == AnimationAction.AnimationType.SCALE_IN) {
            Matrix.scaleM(modelMatrix, 0, action.getFrom() - frameIndex * scalePerFrame, action.getFrom() - scalePerFrame * frameIndex, 0);
        } else if (action.getType() == AnimationAction.AnimationType.SCALE_OUT) {
            Matrix.scaleM(modelMatrix, 0, action.getFrom() + frameIndex * scalePerFrame, action.getFrom() + scalePerFrame * frameIndex, 0);
        }

        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        System.arraycopy(tempMatrix, 0, projectionMatrix, 0,
                tempMatrix.length);
        renderer.onDraw(projectionMatrix);
    }
}
