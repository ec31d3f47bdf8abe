/*
 * Compound view that inflates a layout holding a day and a month TextView and shows one timestamp
 * in them. setDate loads the long into a BaseDate that is reused on every call and writes out its
 * day and month strings, so the view shows only the last value set.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;

public class NewDateView extends RelativeLayout {
    TextView dayView;
    TextView monthView;
    Context context;
    /**
     * One instance, reused across setDate calls.
     */
    BaseDate date = new BaseDate();

    public NewDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_new_date, this, true);
        dayView = (TextView) findViewById(R.id.tv_day);
        monthView = (TextView) findViewById(R.id.tv_month);
    }

    public NewDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewDateView(Context context) {
        this(context, null, 0);
    }

    public void setDate(long date) {
        this.date.setTime(date);
        String day = "" + this.date.getDate();
        String month = this.date.getMonthChineseString();
        monthView.setText(month);
        dayView.setText(day);
    }
}
