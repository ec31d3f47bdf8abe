/*
 * Helpers that run a one-shot ScaleAnimation on a view about its centre; the two shorthand methods
 * fix the interpolator and turn off fill-after, so the view returns to its normal size when they
 * end.
 */
package com.cyroren.gallery.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * @desc:动画效果管理类
 */
public class AnimationUtils2 {
	/**
	 * Scales X from 1 to scaleX and Y from 1 to scaleY about the view centre.
	 */
	public static void animateScale(Context context, final View view, float scaleX, float scaleY, int duration, Interpolator interpolator, boolean fillAfter) {
		// Pivot values of 0.5 relative to the view itself put the pivot at its centre.
		ScaleAnimation a = new ScaleAnimation(1f, scaleX, 1f, scaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(duration);
		a.setInterpolator(interpolator);
		// With fillAfter true the view keeps the final scale after the animation; with false it
		// snaps back to its original size.
		a.setFillAfter(fillAfter);
		view.startAnimation(a);
	}

	public static void bounceScale(Context context, final View view, float toScale, int duration) {
		// OvershootInterpolator passes the target scale and settles back onto it before the view
		// snaps back.
		animateScale(context, view, toScale, toScale, duration, new OvershootInterpolator(), false);
	}

	public static void pulseScale(Context context, final View view) {
		// CycleInterpolator(1) runs one sine cycle in 80 ms, scaling up to 1.14, down through 1 to
		// about 0.86, and back to 1.
		animateScale(context, view, 1.14f, 1.14f, 80, new CycleInterpolator(1), false);
	}
}
