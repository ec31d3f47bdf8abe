/*
 * Has one constructor, for code only; calling handleStyledAttributes with null right after super
 * runs the library's set-up with no attribute set.
 */
package com.cyroren.gallery.widget;

import android.content.Context;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

/**
 * List with a header that zooms when pulled down. The library makes the header container only
 * for views inflated with attributes, so this one, built in code, makes it itself.
 */
public class PullToZoomListView extends PullToZoomListViewEx {

    public PullToZoomListView(Context context) {
        super(context);
        handleStyledAttributes(null);
    }
}
