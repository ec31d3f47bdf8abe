/*
 * Draws a drawable as a divider after each visible child of a RecyclerView, below the child in
 * VERTICAL mode or to its right in HORIZONTAL mode. getItemOffsets reserves a gap of the
 * drawable's intrinsic height or width on that side of each item, and onDraw paints the divider
 * into that gap. The drawable comes either from a resource id or from the theme's
 * android:listDivider attribute.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-entry attribute list, so obtainStyledAttributes returns the theme's list divider at
     * index 0.
     */
    private static final int[] ATTRS =
            {
                    android.R.attr.listDivider
            };

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable divider;
    private int orientation;

    /**
     * @param res  drawable resource of divider
     */
    public DividerItemDecoration(Context context, int orientation, int res) {
        try {
            divider = context.getResources().getDrawable(res);
        } catch (Exception e) {

        }

        setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray is a pooled object, so it is recycled as soon as index 0 has been read.
        final TypedArray array = context.obtainStyledAttributes(ATTRS);
        divider = array.getDrawable(0);
        array.recycle();

        setOrientation(orientation);
    }

    /**
     * Any value other than 0 or 1 is rejected with IllegalArgumentException, so onDraw and
     * getItemOffsets only ever see the two constants.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        Log.v("recyclerview - itemdecoration", "onDraw()");
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * The divider spans the parent's width inside its padding and starts after the child's bottom
     * margin; e.g. a child with bottom 200, bottomMargin 4 and a 2px-high drawable gets a divider
     * from y 204 to 206.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Same as drawVertical turned sideways: full padded height, starting after the child's right
     * margin and as wide as the drawable's intrinsic width.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
