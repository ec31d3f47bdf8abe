/*
 * Base for per-action renderers that draw a picture with OpenGL transforms and time-stamp encoded
 * frames. create maps an action type to a subclass. On the encoding path, a subclass's animate
 * loops over the action's frames, draws each through VideoRenderer.onDraw and calls this base
 * animate to set that frame's timestamp. renderFrame is the preview path and draws a single frame.
 * The two matrices are scratch state reused by every frame.
 */
package com.cyroren.gallery.preview.animation;

import com.cyroren.gallery.preview.template.AnimationAction;

public abstract class AnimationRenderer {
    protected int frameRate;
    protected VideoRenderer renderer;

    protected boolean started = false;

    /**
     * Each frame overwrites this with the combined projection × model matrix before passing it to
     * onDraw.
     */
    protected final float[] projectionMatrix = new float[16];
    protected final float[] modelMatrix = new float[16];

    public abstract void renderFrame(AnimationAction action, int frameIndex);

    /**
     * 根据图片索引和帧偏移，为编码器设置当前帧的显示时间
     * @param action 当前动画脚本
     * @param encoder 视频编码器
     * @param picIndex 当前图片的索引
     * @param offsetInAction 当前动画的起始帧相对于所有帧的起始索引
     */
    public void animate(AnimationAction action, VideoEncoder encoder, int picIndex, int offsetInAction) {

        if (encoder != null) {
            // Gives nanoseconds from the start of the video: the picture's first frame plus the
            // offset, divided by the frame rate. For picIndex 2, 3 s per picture, 30 fps and
            // offset 15: 2·3·30 + 15 = 195 frames, and 1e9·195/30 = 6.5e9 ns, which is 6.5 s.
            long pts = 1000000000L * (long) ((picIndex * encoder.getSecondsPerPicture() * frameRate+  offsetInAction)) / frameRate;
            encoder.setPresentationTime(pts);
        }

    }

    /**
     * 根据动画的不同属性，创建不同类型的AnimationRenderer
     */
    public static AnimationRenderer create(AnimationAction action, int frameRate, VideoRenderer renderer) {
        // Stays null when action is null or its type has no case below.
        AnimationRenderer ar = null;

        if (action != null) {
            switch (action.getType()) {
                case TRANSLATE_X:
                    ar = new TranslateAnimation(frameRate, renderer);
                    break;
                case TRANSLATE_Y:
                    ar = new TranslateAnimation(frameRate, renderer);
                    break;
                case TRANSLATE_Z:
                    ar = new TranslateAnimation(frameRate, renderer);
                    break;
                case SCALE_IN:
                    ar = new ScaleAnimation2(frameRate, renderer);
                    break;
                case SCALE_OUT:
                    ar = new ScaleAnimation2(frameRate, renderer);
                    break;
                case FLASH:
                    ar = new FlashAnimation(frameRate, renderer);
                    break;
                case COMPOSE:
                    ar = new ComposeAnimation(frameRate, renderer);
                    break;
                default:

                    break;
            }
        }


        return ar;
    }
}
