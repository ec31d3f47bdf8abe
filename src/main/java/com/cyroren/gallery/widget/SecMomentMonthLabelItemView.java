/*
 * Draws three image layers as a tilted stack of cards, each with a white fill and a grey outline,
 * directly onto the view's own canvas. Three Fresco DraweeHolders supply the images. Their
 * top-level drawables report to this view, and verifyDrawable accepts them, so image changes cause
 * a redraw. Attach and detach events are forwarded so the holders follow the view's window
 * lifecycle. All stack geometry is worked out in drawStack from the measured width on the first
 * draw.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.cyroren.gallery.adapter.MomentAdapter2;
import com.cyroren.gallery.utils.DisplayUtils;

public class SecMomentMonthLabelItemView extends RelativeLayout {
    private Context context;
    private MultiDraweeHolder<GenericDraweeHierarchy> drawees;
    private PaintFlagsDrawFilter drawFilter;
    private int columnWidth = 400;
    private int screenWidth = 0;
    private int spacing = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int insetX = 0;
    private int insetY = 0;
    /**
     * Gap in dp between a card's edge and its image, converted to pixels in initSizes.
     */
    private float spacingDp = 3.0f;
    private Paint borderPaint = null;
    private Paint fillPaint = null;

    public SecMomentMonthLabelItemView(Context context) {
        super(context);
        initView(context);
    }

    public SecMomentMonthLabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SecMomentMonthLabelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        initSizes();
        initDrawees();
        initPaints();
        // A layout container skips onDraw unless told otherwise, and the stack is drawn there.
        setWillNotDraw(false);
        setDrawableCallback(this);
    }

    private void initPaints() {
        // Clears no paint flags and forces anti-aliasing, which smooths the edges of the rotated
        // rectangles and images.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint();
        fillPaint = new Paint();
        borderPaint.setColor(0xFFCFCFCF);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private void initDrawees() {
        drawees = new MultiDraweeHolder<>();
        drawees.add(DraweeHolder.create(new GenericDraweeHierarchyBuilder(context.getResources()).build(), context));
        drawees.add(DraweeHolder.create(new GenericDraweeHierarchyBuilder(context.getResources()).build(), context));
        drawees.add(DraweeHolder.create(new GenericDraweeHierarchyBuilder(context.getResources()).build(), context));
    }

    private void initSizes() {
        screenWidth = DisplayUtils.getScreenSize(context).x;
        columnWidth = screenWidth/3;
        spacing = DisplayUtils.dpToPx(context, spacingDp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStack(canvas);
    }

    /**
     * Each top-level drawable sends invalidate requests to this view, so a newly loaded image can
     * trigger a redraw.
     */
    private void setDrawableCallback(Drawable.Callback callback) {
        for (int i = 0; i < drawees.size(); i++) {
            drawees.get(i).getTopLevelDrawable().setCallback(callback);
        }
    }

    public void setGalleryListener(MomentAdapter2.MonthItem monthItem) {
    }

    private void drawStack(Canvas canvas) {
        // Sizes are fixed on the first draw with a nonzero measured width, and the card height is
        // derived from the width instead of the view's height. E.g. width 394 gives height
        // 394*111/197 = 222, insetX 39 and insetY 22.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = viewWidth * 111 / 197;
            insetX = viewWidth/10;
            insetY = viewHeight/10;
        }

        canvas.setDrawFilter(drawFilter);

        int centerX = viewWidth/2;
        int centerY = viewHeight/2;

        // Holder 2 is drawn first and lowest, holder 1 next, and holder 0 last, on top.
        Drawable leftbg = drawees.get(0).getTopLevelDrawable();
        Drawable rightbg = drawees.get(1).getTopLevelDrawable();
        Drawable centerbg = drawees.get(2).getTopLevelDrawable();

        // All three images share one rectangle: the card area shrunk by spacing on every side, so
        // a white border shows around each image.
        leftbg.setBounds(insetX+spacing, insetY+spacing, viewWidth-insetX-spacing, viewHeight-insetY-spacing);
        rightbg.setBounds(insetX+spacing, insetY+spacing, viewWidth-insetX-spacing, viewHeight-insetY-spacing);
        centerbg.setBounds(insetX+spacing, insetY+spacing, viewWidth-insetX-spacing, viewHeight-insetY-spacing);

        // three framed images stacked at +5, -5 and 0 degrees, the last one on top
        canvas.rotate(5f, centerX, centerY);
        // Fill, then outline, then image, so each card fully hides the parts of the cards beneath
        // it.
        canvas.drawRect(insetX, insetY, viewWidth-insetX, viewHeight-insetY, fillPaint);
        canvas.drawRect(insetX, insetY, viewWidth-insetX, viewHeight-insetY, borderPaint);
        if (centerbg != null) {
            // MULTIPLY with 0xFFBBBBBB scales each color channel by 187/255, about 73 percent,
            // darkening the image.
            centerbg.setColorFilter(0xFFBBBBBB, PorterDuff.Mode.MULTIPLY);
            centerbg.draw(canvas);
        }

        // Rotations add up: +5, then -10, leaves the canvas at -5, and the final +5 brings it back
        // to 0, so the canvas ends unrotated.
        canvas.rotate(-10f, centerX, centerY);
        canvas.drawRect(insetX, insetY, viewWidth-insetX, viewHeight-insetY, fillPaint);
        canvas.drawRect(insetX, insetY, viewWidth-insetX, viewHeight-insetY, borderPaint);
        if (rightbg != null) {
            rightbg.setColorFilter(0xFFBBBBBB, PorterDuff.Mode.MULTIPLY);
            rightbg.draw(canvas);
        }

        canvas.rotate(5, centerX, centerY);
        canvas.drawRect(insetX, insetY, viewWidth-insetX, viewHeight-insetY, fillPaint);
        canvas.drawRect(insetX, insetY, viewWidth-insetX, viewHeight-insetY, borderPaint);
        if (leftbg != null) {
            leftbg.setColorFilter(0xFFBBBBBB, PorterDuff.Mode.MULTIPLY);
            leftbg.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        for (int i = 0; i < drawees.size(); i++) {
            // Matching the holders' drawables lets their invalidate requests reach this view; any
            // other drawable falls back to the default check.
            if (drawable == drawees.get(i).getHierarchy().getTopLevelDrawable()) {
                return true;
            }
        }
        return super.verifyDrawable(drawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Final and temporary detaches both tell the holders the view is gone; the matching attach
        // overrides below reverse it.
        drawees.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        drawees.onDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        drawees.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        drawees.onAttach();
    }
}
