/*
 * Centres a grey hint text in an otherwise empty layout, built in code so no layout file is
 * needed. setBlankState fills the hint for a state it knows.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Placeholder shown instead of an empty list. The state picks the hint text; 10002 means there
 * are no albums yet.
 */
public class BlankView extends RelativeLayout {

    public static final int STATE_NO_ALBUM = 10002;

    private TextView hintText;

    public BlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintText = new TextView(context);
        hintText.setTextColor(0xff999999);
        hintText.setTextSize(16);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(hintText, params);
    }

    public void setBlankState(int state) {
        // Any other state leaves the current text, or none, in place.
        if (state == STATE_NO_ALBUM) {
            hintText.setText("还没有相册");
        }
    }
}
