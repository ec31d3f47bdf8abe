/*
 * Puts the month label in a 400 x 400 FrameLayout, then measures, lays out and draws the whole
 * parent onto a bitmap. A subclass overriding onDraw records whether the label's own drawing ran.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.cyroren.gallery.widget.SecMomentMonthLabelItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timeline's month label, laid out in a list as usual. */
@RunWith(RobolectricTestRunner.class)
public class TimelineLabelTest {

    @Test
    public void monthLabelDrawsItsStackWhenTheListDraws() {
        Context context = RuntimeEnvironment.getApplication();
        // An array, so the anonymous subclass can set it; a captured local boolean could not be
        // assigned from inside.
        boolean[] drawn = {false};
        SecMomentMonthLabelItemView label = new SecMomentMonthLabelItemView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn[0] = true;
                super.onDraw(canvas);
            }
        };
        FrameLayout list = new FrameLayout(context);
        list.addView(label, new FrameLayout.LayoutParams(394, 222));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // The parent is drawn rather than the label itself, because a parent can skip a child's
        // onDraw, for example when the child is marked as not drawing itself.
        list.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        assertTrue(drawn[0]);
    }
}
