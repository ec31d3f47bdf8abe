/*
 * Round date badge that shows a two-digit day and month, with each child's text size and position
 * scaled from one base size. The constructor reads the declared layout width to get that size,
 * inflates the layout, and lays out the three text views once. setDate changes only the text, so
 * the size is fixed after construction.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.utils.DisplayUtils;

import java.util.Date;

public class DateView extends RelativeLayout {

	TextView dayText;
	TextView monthText;
	TextView separatorText;
	Date date;
	Context context;
	/**
	 * Base size in dp; every text size and margin in layoutViews is a fraction of it, and 45 is
	 * used when no width is declared.
	 */
	float size = 45;
	
	public DateView(Context context) {
		this(context, null);
	}

	public DateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.date = new Date();
		this.context = context;
		
		String viewSizeString = attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width") : null;
		if( !TextUtils.isEmpty(viewSizeString) ){
			try {
				// Drops the last three characters of the raw attribute and truncates, so "60.0dip"
				// gives 60. Any exception, such as one from a value shorter than three characters,
				// falls back to 45.
				size = (int) Float.parseFloat(viewSizeString.substring(0, viewSizeString.length() - 3)); 
			} catch (Exception e) {
				size = 45;
			}
		}
		
		LayoutInflater.from(context).inflate(R.layout.widget_round_date, this, true);
		
		dayText = (TextView) findViewById(R.id.tv_day);
		monthText = (TextView) findViewById(R.id.tv_month);
		separatorText = (TextView) findViewById(R.id.tv_sep);
		
		layoutViews();
	}

	private void layoutViews()
	{
		// At the default size of 45, the day, month and separator texts get 15.75, 11.25 and 20.25
		// dp.
		dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * 0.35f);
		monthText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * 0.25f);
		separatorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * 0.45f);
		
		RelativeLayout.LayoutParams dayTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams monthTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams sepTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//calculate day text margins 
		dayTextParams.topMargin = DisplayUtils.dpToPx( context, size * 0.2f );
		// Margins are also fractions of size converted to pixels; at 45 the day text sits 9 dp
		// down and 5.4 dp in.
		dayTextParams.leftMargin = DisplayUtils.dpToPx( context, size * 0.12f );
		
		//calculate month text margins
		monthTextParams.topMargin = DisplayUtils.dpToPx( context, size * 0.5238f );
		monthTextParams.leftMargin = DisplayUtils.dpToPx( context, size * 0.55f );
		
		//calculate separator text margins
		sepTextParams.topMargin = DisplayUtils.dpToPx( context, size * 0.25f );
		sepTextParams.leftMargin = DisplayUtils.dpToPx( context, size * 0.43f );
		
		dayText.setLayoutParams(dayTextParams);
		monthText.setLayoutParams(monthTextParams);
		separatorText.setLayoutParams(sepTextParams);
	}
	
	public void setDate(long millis)
	{
		// Reuses the single Date instance. getDate returns the day of the month and getMonth is
		// zero-based, hence the +1. Single digits are zero-padded, so March 5 shows "05" and "03".
		this.date.setTime(millis);
		
		String day = "" + date.getDate();
		String month = "" + (date.getMonth() + 1);
		
		if( day.length() <= 1 ) day = "0" + day;
		if( month.length() <= 1) month = "0" + month;
		
		monthText.setText(month);
		dayText.setText(day);
	}
	
}
