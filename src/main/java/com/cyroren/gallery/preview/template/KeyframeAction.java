/*
 * Carries two keyframe poses next to the base step's 0-to-1 progress. valueAt then yields the
 * blend fraction, and each pose field can be mixed with it. The class only stores values and
 * computes nothing itself.
 */
package com.cyroren.gallery.preview.template;

/**
 * A step that moves, scales and turns the picture at once, from one keyframe (x, y, scale,
 * rotation in degrees) to the next over span seconds. Its type is COMPOSE; from and to are 0 and 1,
 * the fraction of the way between the two keyframes.
 */
public class KeyframeAction extends AnimationAction {
    /**
     * No value is checked: a scale of 0 or a rotation of any size is stored as given.
     */
    private final float fromX;
    private final float fromY;
    private final float fromScale;
    private final float fromRotation;
    private final float toX;
    private final float toY;
    private final float toScale;
    private final float toRotation;

    public KeyframeAction(float span, float fromX, float fromY, float fromScale, float fromRotation,
                          float toX, float toY, float toScale, float toRotation) {
        // With from 0 and to 1, valueAt returns the fraction directly. For example, frame 3 of a
        // 0.2 s step at 30 fps gives 3 / 6 = 0.5, halfway between the poses.
        super(AnimationType.COMPOSE, 0f, 1f, span);
        this.fromX = fromX;
        this.fromY = fromY;
        this.fromScale = fromScale;
        this.fromRotation = fromRotation;
        this.toX = toX;
        this.toY = toY;
        this.toScale = toScale;
        this.toRotation = toRotation;
    }

    public float getFromX() {
        return fromX;
    }

    public float getFromY() {
        return fromY;
    }

    public float getFromScale() {
        return fromScale;
    }

    public float getFromRotation() {
        return fromRotation;
    }

    public float getToX() {
        return toX;
    }

    public float getToY() {
        return toY;
    }

    public float getToScale() {
        return toScale;
    }

    public float getToRotation() {
        return toRotation;
    }
}
