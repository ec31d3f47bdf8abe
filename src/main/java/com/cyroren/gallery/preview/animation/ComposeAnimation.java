/*
 * Animates a keyframe action by interpolating translation, uniform scale and z-rotation linearly
 * between its from and to values. computeSteps turns the span into a frame count and per-frame
 * increments held in fields, so those fields are only valid after it runs. Both animate, which
 * encodes and time-stamps every frame, and renderFrame, which draws one preview frame, call it
 * first. Each frame builds a perspective matrix, composes the model transform, multiplies the two
 * into projectionMatrix and hands that to the renderer.
 */
package com.cyroren.gallery.preview.animation;

import android.opengl.Matrix;

import com.cyroren.gallery.preview.gl.MatrixUtils;
import com.cyroren.gallery.preview.template.AnimationAction;
import com.cyroren.gallery.preview.template.KeyframeAction;

public class ComposeAnimation extends AnimationRenderer {

    private float stepX, stepY;
    private float scaleStep;
    private float rotateStep;
    private int stepCount;

    public ComposeAnimation(int frameRate, VideoRenderer renderer) {
        this.frameRate = frameRate;
        this.renderer = renderer;
    }

    private void computeSteps(KeyframeAction keyframeAction) {
        // Span is in seconds: 2 s at 30 fps gives 60 steps.
        stepCount = (int) (keyframeAction.getSpan() * frameRate);

        // With fromX 0, toX 1 and 60 steps, stepX is 1/60. A zero stepCount makes these float
        // divisions give Infinity or NaN instead of throwing, and animate then draws nothing.
        stepX = (keyframeAction.getToX() - keyframeAction.getFromX()) / stepCount;
        stepY = (keyframeAction.getToY() - keyframeAction.getFromY()) / stepCount;

        scaleStep = (keyframeAction.getToScale() - keyframeAction.getFromScale()) / stepCount;
        rotateStep = (keyframeAction.getToRotation() - keyframeAction.getFromRotation()) / stepCount;
    }

    @Override
    public void animate(AnimationAction action, VideoEncoder encoder, int picIndex, int offsetInAction) {
        float[] tempMatrix = new float[16];

        KeyframeAction keyframeAction = (KeyframeAction) action;
        computeSteps(keyframeAction);
        // i runs from 0 to stepCount-1, so in the 60-step example the last encoded frame sits at
        // from + 59/60 of the distance.
        for (int i = 0; i < stepCount; i++) {
            // Rebuilt every frame because the previous iteration overwrote projectionMatrix with
            // the combined result. The aspect is 1 here, while renderFrame uses the output size.
            MatrixUtils.perspectiveM(projectionMatrix, 45, 1, 1, 10);
            Matrix.setIdentityM(modelMatrix, 0);
            // 先平移
            if (stepX != 0 || stepY != 0) {
                float translateX = keyframeAction.getFromX() + i * stepX;
                float translateY = keyframeAction.getFromY() + i * stepY;
                // Android Matrix operations multiply on the right, so the model becomes T·S·R. A
                // vertex is rotated first, then scaled, then moved to z = -2 in front of the
                // camera.
                Matrix.translateM(modelMatrix, 0, translateX, translateY, -2);
            } else {
                // Even with no motion, the image is placed at its start position and at depth -2.
                float translateX = keyframeAction.getFromX();
                float translateY = keyframeAction.getFromY();
                Matrix.translateM(modelMatrix, 0, translateX, translateY, -2);
            }
            // 再缩放
            if (scaleStep != 0 || keyframeAction.getFromScale() != 1) {
                // The scale step is skipped only when the scale would stay exactly 1 throughout.
                float scale = keyframeAction.getFromScale() + scaleStep * i;
                Matrix.scaleM(modelMatrix, 0, scale, scale, -2);
            }
            // 最后旋转
            if (rotateStep != 0) {
                float rotateAngle = keyframeAction.getFromRotation() + rotateStep * i;
                Matrix.rotateM(modelMatrix, 0, rotateAngle, 0, 0, 1);
            }
            // 矩阵相乘
            Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
            System.arraycopy(tempMatrix, 0, projectionMatrix, 0,
                    tempMatrix.length);

            renderer.onDraw(projectionMatrix);
            // offsetInAction + i gives each drawn frame its own timestamp within the picture.
            super.animate(keyframeAction, encoder, picIndex, offsetInAction + i);
        }
    }

    @Override
    public void renderFrame(AnimationAction action, int frameIndex) {
        float[] tempMatrix = new float[16];
        KeyframeAction keyframeAction = (KeyframeAction) action;
        computeSteps(keyframeAction);
        // Uses the output aspect ratio, so the output height must be nonzero.
        MatrixUtils.perspectiveM(projectionMatrix, 45, (float) renderer.getOutputWidth()
                / renderer.getOutputHeight(), 1, 10);
        Matrix.setIdentityM(modelMatrix, 0);
        // 先平移
        if (stepX != 0 || stepY != 0) {
            // frameIndex counts from this action's first frame, as computed by
            // VideoRenderer.seekTo.
            float translateX = keyframeAction.getFromX() + frameIndex * stepX;
            float translateY = keyframeAction.getFromY() + frameIndex * stepY;
            Matrix.translateM(modelMatrix, 0, translateX, translateY, -2);
        } else {
            Matrix.translateM(modelMatrix, 0, keyframeAction.getFromX(), keyframeAction.getFromY(), -2);
        }
        // 再缩放
        if (scaleStep != 0 || keyframeAction.getFromScale() != 1) {
            float scale = keyframeAction.getFromScale() + scaleStep * frameIndex;
            Matrix.scaleM(modelMatrix, 0, scale, scale, -2);
        }
        // 最后旋转
        if (rotateStep != 0) {
            float rotateAngle = keyframeAction.getFromRotation() + rotateStep * frameIndex;
            // Same axis as animate, so the preview turns the way the saved video does.
            Matrix.rotateM(modelMatrix, 0, rotateAngle, 0, 0, 1);
        }
        // 矩阵相乘
        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        System.arraycopy(tempMatrix, 0, projectionMatrix, 0,
                tempMatrix.length);

        renderer.onDraw(projectionMatrix);
    }
}
