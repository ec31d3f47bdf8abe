/*
 * A TextView that draws its text itself through a StaticLayout built with a private shadowed
 * TextPaint, instead of calling TextView's own drawing. The paint copies the view's colour and
 * size once, at construction.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShadowTextView extends TextView {


    /**
     * Later setTextColor or setTextSize calls don't reach this paint.
     */
    private TextPaint paint = new TextPaint();
    private int lastWidth = 0;

    public ShadowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        float textSize = getTextSize();

        paint.setColor(getCurrentTextColor());
        paint.setTextSize(textSize);
        // Black at alpha 0x50, blurred by 3 px and offset 1 px right and down.
        paint.setShadowLayer(3.0f, 1.0f, 1.0f, 0x50000000);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ShadowTextView(Context context) {
        this(context, null, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        String text = this.getText().toString();
        // The first draw with a non-zero measured width pins that width through setWidth, fixing
        // it for later measures.
        if (getMeasuredWidth() != 0 && lastWidth == 0) {
            lastWidth = getMeasuredWidth();
            setWidth(lastWidth + 0);
        }
        lastWidth = getMeasuredWidth();
        float textHeight = this.getBaseline();

        // Rebuilt on every draw at the measured width, wrapping the text into lines.
        StaticLayout layout = new StaticLayout(text, paint, lastWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, true);
        layout.draw(canvas);

    }
}
