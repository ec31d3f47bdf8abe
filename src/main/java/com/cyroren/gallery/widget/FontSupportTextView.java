/*
 * TextView that replaces its typeface with a font loaded from the app's assets; every constructor
 * path loads the bundled font, and loadFont can switch to another asset path later.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontSupportTextView extends TextView {

	Context context;
	
	public FontSupportTextView(Context context) {
		this(context, null);
	}

	public FontSupportTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FontSupportTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadFont("fonts/zzgfyh.otf");
	}

	public void loadFont( String font )
	{
		 Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
		 this.setTypeface(tf);
	}
	
}
