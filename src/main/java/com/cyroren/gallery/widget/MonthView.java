/*
 * Round month label that holds the current month as its text and notifies a listener when the
 * shown month changes.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cyroren.gallery.R;

public class MonthView extends RelativeLayout {

	Context context;
	private FontSupportTextView monthText;
	private OnMonthChangeListener listener;
	
	public MonthView(Context context) {
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.widget_round_month, this, true);
		monthText = (FontSupportTextView) findViewById(R.id.tv_month);
		setup();	
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public interface OnMonthChangeListener
	{
		public void onMonthChanged( String oldMonth, String newMonth );
	}
	
	private void setup()
	{	
		
	}
	
	public void setMonth(String month)
	{
		// Fires only when a month is already shown and the new one differs, so the first call and
		// repeated values stay silent. Going from "03" to "04" calls onMonthChanged("03", "04")
		// before the text updates, so getMonth still returns "03" inside the callback.
		if( listener != null && !TextUtils.isEmpty(monthText.getText()) && !TextUtils.equals(monthText.getText().toString(), month) )
			listener.onMonthChanged(monthText.getText().toString(), month);
		
		monthText.setText(month);
	}
	
	public String getMonth()
	{
		return monthText.getText().toString();
	}
	
	public void setOnMonthChangeListener( OnMonthChangeListener listener )
	{
		this.listener = listener;
	}
	
}
