/*
 * Logo header that inflates three logo images and switches between two display states, starting in
 * the default state.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyroren.gallery.R;

public class LogoView extends RelativeLayout {
	
	/**
	 * State codes accepted by setState; any other value leaves all three logos hidden.
	 */
	public final static int STATE_DEFAULT = 1001;
	public final static int STATE_MARKET = 1002;
	
	private Context context;
	private ImageView nameLogo;
	private ImageView nameBottomLogo;
	private ImageView marketLogo;
	
	public LogoView(Context context) {
		this(context, null);
	}

	public LogoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		initViews();
		showDefaultState();
	}

	private void initViews() {
		
		View v = LayoutInflater.from(context).inflate(R.layout.widget_logo_view, this, true);
		
		nameLogo = (ImageView) v.findViewById(R.id.logo_name);
		nameBottomLogo = (ImageView) v.findViewById(R.id.logo_name_bottom);
		marketLogo = (ImageView) v.findViewById(R.id.logo_name_market);
	
	}
	
	/**
	 * Setting a market image also switches to the market state, so no separate setState call is
	 * needed.
	 */
	public void setMarketLogoRes(int res)
	{
		marketLogo.setImageResource(res);
		setState(STATE_MARKET);
	}
	
	public void showDefaultState()
	{
		setState(STATE_DEFAULT);
	}
	
	public void setState(int state)
	{
		// All logos are hidden first, so each case lists only what it shows: default shows the
		// bottom name logo, and market shows the name logo plus the market logo.
		nameLogo.setVisibility(View.GONE);
		nameBottomLogo.setVisibility(View.GONE);
		marketLogo.setVisibility(View.GONE);
		
		switch (state) {
			case STATE_DEFAULT:
				nameBottomLogo.setVisibility(View.VISIBLE);
				break;
			case STATE_MARKET:
				nameLogo.setVisibility(View.VISIBLE);
				marketLogo.setVisibility(View.VISIBLE);
				break;
		}
	}
}
