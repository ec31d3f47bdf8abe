/*
 * An immutable, linear animation step. The frame methods turn seconds into whole frames at a given
 * rate and interpolate between from and to. Applying the value according to the type is left to
 * the caller.
 */
package com.cyroren.gallery.preview.template;

/**
 * One step of a picture's animation: a value going from "from" to "to" over span seconds. What
 * the value is (an offset, a scale) depends on the type.
 */
public class AnimationAction {

    public enum AnimationType {
        ROTATE_X,
        TRANSLATE_X,
        TRANSLATE_Y,
        TRANSLATE_Z,
        SCALE_IN,
        SCALE_OUT,
        FLASH,
        COMPOSE
    }

    private final AnimationType type;
    private final float from;
    private final float to;
    private final float span;

    public AnimationAction(AnimationType type, float from, float to, float span) {
        this.type = type;
        this.from = from;
        this.to = to;
        this.span = span;
    }

    public AnimationType getType() {
        return type;
    }

    public float getFrom() {
        return from;
    }

    /**
     * Duration in seconds.
     */
    public float getSpan() {
        return span;
    }

    /**
     * Number of frames the step lasts at fps, fractions dropped: 0.3 s at 30 fps gives 9.
     */
    public int computeSpan(int fps) {
        // Truncation means a span shorter than one frame gives 0, and the float divisions in
        // stepFraction and valueAt then yield infinity or NaN instead of throwing.
        return (int) (span * fps);
    }

    /**
     * How much the value changes per frame, always positive: SCALE_IN subtracts it and SCALE_OUT
     * adds it. 1.0 to 1.1 over 0.2 s at 30 fps gives 0.1 / 6.
     */
    public float stepFraction(int fps) {
        return Math.abs(to - from) / computeSpan(fps);
    }

    /**
     * The value at frame frameIndex of the step: from at frame 0, moving linearly so that it would
     * reach to at frame computeSpan(fps).
     */
    public float valueAt(int frameIndex, int fps) {
        // Example: 0.5 to 1.5 over 0.2 s at 30 fps, at frame 3, gives 0.5 + 1.0 * 3 / 6 = 1.0.
        // Frame indexes past computeSpan are not clamped, so the value keeps moving past to.
        return from + (to - from) * frameIndex / computeSpan(fps);
    }
}
