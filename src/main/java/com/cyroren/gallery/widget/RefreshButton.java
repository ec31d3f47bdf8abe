/*
 * Compound view that inflates its own layout and shows a number in its hint text.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;

public class RefreshButton extends RelativeLayout {
    private TextView hintView;

    public RefreshButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.widget_refresh_button, this, true);
        hintView = (TextView) findViewById(R.id.tv_new_pic_number_hint);
    }

    public RefreshButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshButton(Context context) {
        this(context, null, 0);
    }

    /**
     * Fills the hint_refresh_number format string with num through String.format, which uses the
     * default locale. The string needs a placeholder that accepts an int.
     */
    public void setHint(int num) {
        String hint = String.format(getResources().getString(R.string.hint_refresh_number), num);
        hintView.setText(hint);
    }
}
