/*
 * Measures the grid from its first on-screen cell so a fast scroller can turn the grid's position
 * into pixels. Both measures assume every row is as tall as that first cell.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that can tell its row height and how far its content has scrolled, for the fast
 * scroller.
 */
public class BaseGridView extends GridView {

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height of one row, spacing included, taken from the first visible cell; 0 while the grid is
     * empty.
     */
    public int getItemHeight() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        return first.getHeight() + getVerticalSpacing();
    }

    /**
     * Pixels the content has scrolled up from its top: the rows above the first visible one plus
     * the part of that row already off screen.
     */
    public int getContentOffset(int columns) {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        // Example: 3 columns, first visible position 7, rows of 200 px. 7 / 3 = 2 rows above give
        // 400 px, and a first.getTop() of -50 adds 50, giving 450. Integer division drops the
        // column within the row.
        return getFirstVisiblePosition() / columns * getItemHeight() - first.getTop();
    }
}
