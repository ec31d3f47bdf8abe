// Stand-in for SpinKit (com.github.ybq.android.spinkit): twelve dots on a ring whose size and alpha run round it.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {
    private static final int DOTS = 12;

    @Override
    protected void draw(Canvas canvas, float fraction) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        float dot = size / 12f;
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            // Each dot lags the one before by 1/12 of the cycle, so the biggest dot travels round.
            float phase = (fraction - i / (float) DOTS + 1f) % 1f;
            float scale = 1f - phase;
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            float cx = b.exactCenterX() + (float) Math.cos(angle) * (size / 2 - dot);
            float cy = b.exactCenterY() + (float) Math.sin(angle) * (size / 2 - dot);
            paint.setAlpha((int) (alpha * (0.25f + 0.75f * scale)));
            canvas.drawCircle(cx, cy, dot * (0.4f + 0.6f * scale), paint);
        }
        paint.setAlpha(alpha);
    }
}
