/*
 * Shows a Fresco image with a strip cut away down its left edge, ending in a diagonal at the
 * top-left corner. Each constructor builds the clip path, and onDraw clips the canvas to it before
 * the image is drawn.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyroren.gallery.utils.DisplayUtils;

public class SpecDraweeView extends SimpleDraweeView {
    private Path clipPath;
    private Paint clipPaint;
    private int cornerSize = 0;
    private int screenWidth = 0;

    private void initClipPath(Context context) {
        screenWidth = DisplayUtils.getScreenSize(context).x;
        clipPath = new Path();

        cornerSize = DisplayUtils.dpToPx(context, 10.0f);
        // The polygon is (0,0), (c,c), (c,W), (W,W), (W,0), with c the 10dp corner size and W the
        // screen width. Everything left of x = c is excluded except the small triangle above the
        // diagonal. Because the shape ends at W both across and down, content beyond the screen
        // width is clipped too.
        clipPath.moveTo(0, 0);
        clipPath.lineTo(cornerSize, cornerSize);
        clipPath.lineTo(cornerSize, screenWidth);
        clipPath.lineTo(screenWidth, screenWidth);
        clipPath.lineTo(screenWidth, 0);
        clipPath.lineTo(0, 0);
        clipPath.close();

        clipPaint = new Paint();
        // Alpha 0, so drawing the path leaves no visible paint.
        clipPaint.setARGB(0, 255, 255, 255);
    }

    public SpecDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initClipPath(context);
    }

    public SpecDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initClipPath(context);
    }

    public SpecDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClipPath(context);
    }

    public SpecDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClipPath(context);
    }

    public SpecDraweeView(Context context) {
        super(context);
        initClipPath(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(clipPath);
        canvas.drawPath(clipPath, clipPaint);
        super.onDraw(canvas);
    }
}
