/*
 * Round badge that inflates its own layout and shows a count capped at 999, hiding itself when the
 * count is zero or negative; it starts hidden because construction calls setCount(0).
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;

public class CountView extends RelativeLayout {

	Context context;
	TextView countText;
	
	public CountView(Context context) {
		this(context, null);
	}

	public CountView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.widget_round_count, this, true);
		init();
	}

	private void init()
	{
		countText = (TextView) findViewById(R.id.tv_count);
		setCount(0);
	}
	
	public void setCount(int count)
	{
		// Values above 999 are clamped so the badge shows at most three digits, e.g.
		// setCount(1500) shows "999".
		if( count > 999 )
			count = 999;
		
		countText.setText(String.valueOf(count));
		if (count <= 0) {
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
		}
	}
	
}
