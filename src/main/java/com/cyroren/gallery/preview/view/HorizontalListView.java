/*
 * Every adapter view is a child at once, laid side by side from the left padding. Scrolling moves
 * the view's own scroll offset, clamped to 0 through maxScrollX, which onLayout recomputes from
 * the children's total width. The gesture detector receives every touch: drags scroll directly,
 * flings drive the Scroller that computeScroll follows each frame, and taps are hit-tested in
 * content coordinates. Adapter changes rebuild the children through the data observer.
 * setSelection only records the item, and the next layout scrolls it into view.
 */
package com.cyroren.gallery.preview.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of adapter items that scrolls and flings sideways; a tap on an item goes to the
 * OnItemClickListener. Every item is laid out, so it suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Index into the children, which equals the adapter position because every item is a child.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * Cleared by onLayout after one scroll into view, so later layouts don't snap back to the
     * selection.
     */
    private boolean showSelection = false;
    /**
     * Stays 0 until the first layout, which holds the scroll at 0 until then.
     */
    private int maxScrollX = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch-down stops a running fling so the finger takes over.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive distance and scrolls toward the end.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but must
                // increase scrollX.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                // The redraw calls computeScroll, which steps the fling.
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // scrollX is added because child hit rects are in content coordinates, while the
                // event is relative to the view.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering means the old adapter's changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollTo(0, 0);
        rebuildChildren();
    }

    @Override
    public View getSelectedView() {
        return selectedPosition >= 0 && selectedPosition < getChildCount()
                ? getChildAt(selectedPosition) : null;
    }

    /**
     * Scrolls the item into view at the next layout.
     */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        showSelection = true;
        requestLayout();
    }

    // The adapter's views are taken again, reusing the old ones.
    private void rebuildChildren() {
        // Old children are saved before removal and handed back to getView as convertView for the
        // same position.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Positions beyond the old child count get null as convertView.
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Views without params fill the row's height and take their own width.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // The in-layout variants skip a layout request per child; one requestLayout follows
            // the loop.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The row's height minus padding limits each child. EXACTLY stays exact, AT_MOST stays at
        // most, and UNSPECIFIED leaves children free.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(),
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // WRAP_CONTENT and MATCH_PARENT are negative, so those children, like width 0, pick
            // their own width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Without an exact height, the tallest child plus padding is used, capped by an AT_MOST
        // limit. Children of 80 and 120 with 8 padding on each side give 136.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        // Width comes only from the parent; the children's total width only sets the scroll range.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Content 1000 px wide in a 400 px view gives 600; content narrower than the view gives 0.
        maxScrollX = Math.max(0, x + getPaddingRight() - getWidth());
        // Re-clamped because a shorter list may leave the old offset past the new end.
        int scrollX = clamp(getScrollX());
        View selected = getSelectedView();
        if (showSelection && selected != null) {
            // Scrolls the least distance that shows the item: to its left edge when it is cut off
            // on the left, otherwise until its right edge is flush with the view's right.
            if (selected.getLeft() < scrollX) {
                scrollX = selected.getLeft();
            } else if (selected.getRight() > scrollX + getWidth()) {
                scrollX = selected.getRight() - getWidth();
            }
            showSelection = false;
        }
        scrollTo(clamp(scrollX), 0);
    }

    @Override
    public void computeScroll() {
        // Returns true while the fling is still moving; each step asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures belong to the row; the items themselves take no touches.
        return gestureDetector.onTouchEvent(ev);
    }

    private int clamp(int scrollX) {
        return Math.max(0, Math.min(scrollX, maxScrollX));
    }
}
