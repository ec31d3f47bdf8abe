/*
 * Draggable scroll handle that moves itself by changing its top margin inside a RelativeLayout
 * parent and reports its position as a fraction of a track. The track length is the screen height
 * minus the title bar and tab heights, fixed at construction. A press records the finger's offset
 * from the handle and slides the handle left to reveal a cover image. Moves reposition the handle
 * and call the listener, and release slides it back. setPositionPercents moves the handle without
 * notifying the listener.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.utils.DisplayUtils;

public class FastScroller extends RelativeLayout {

	private Context context;
	private TextView dateLabel;
	private ImageView coverView;

	private int touchOffset;
	private int screenHeight;
	private int slideDistance;

	private int titleBarHeight;
	private int tabsHeight;

	private float trackLength;
	private float scrollPercent;
	public boolean isDragging = false;
	private OnPositionChangeListener listener;

	public FastScroller(Context context) {
		this(context, null);
	}

	public FastScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FastScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		screenHeight = DisplayUtils.getScreenSize(context).y;
		titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		tabsHeight = getResources().getDimensionPixelSize(R.dimen.main_activity_tabs_height);

		// Example: a 1920 px screen with a 150 px title bar and 120 px tabs gives a 1650 px track.
		trackLength = (screenHeight - titleBarHeight - tabsHeight);

		slideDistance = DisplayUtils.dpToPx(context, 169);
		
		View rootView = LayoutInflater.from(context).inflate(R.layout.widget_fast_scroller, this, true);

		dateLabel = (TextView) rootView.findViewById(R.id.tv_date_label);
		coverView = (ImageView) rootView.findViewById(R.id.iv_fastscroller_cover);
	}

	public interface OnPositionChangeListener
	{
		void onPositionChanged( float percents, boolean isDragging );
	}
	
	public void setOnPositionChangeListener( OnPositionChangeListener listener )
	{
		this.listener = listener;
	}
	
	public void setDateText( String date )
	{
		dateLabel.setText( date );
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	private void showCover()
	{
		// The whole handle slides left by 169 dp in pixels, and fill-after holds it there until
		// hideCover animates it back.
		TranslateAnimation translate = new TranslateAnimation(0, -slideDistance, 0, 0);
		translate.setFillAfter(true);

		FastScroller.this.setAnimation(translate);
		translate.setDuration(200);
		translate.start();
		
		coverView.setVisibility(View.VISIBLE);
	}
	
	private void hideCover()
	{
		TranslateAnimation translate = new TranslateAnimation( -slideDistance, 0, 0, 0);
		translate.setFillAfter(true);

		FastScroller.this.setAnimation(translate);
		translate.setDuration(200);
		translate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The cover is hidden only after the slide back has finished.
				coverView.setVisibility(View.GONE);
			}
		});
		translate.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);

		int currentX = (int) event.getRawX();
		int currentY = (int) event.getRawY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			isDragging = false;
			hideCover();
			break;
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
			// Finger-to-margin distance, kept so the handle does not jump: pressing at raw y 600
			// on a handle at margin 500 gives 100.
			touchOffset = currentY - params.topMargin;
			showCover();
			break;
		case MotionEvent.ACTION_MOVE:
			RelativeLayout.LayoutParams paramss = (RelativeLayout.LayoutParams) this.getLayoutParams();
	
			// Continuing the example, a move to raw y 900 sets the margin to 800, which is then
			// clamped into the range 0 to the track length.
			paramss.topMargin = currentY - touchOffset;

			if( paramss.topMargin < 0 )
				paramss.topMargin = 0;
			
			if( paramss.topMargin > trackLength )
				paramss.topMargin = (int) trackLength;
			
			this.setLayoutParams(paramss);

			if( listener != null ){
				// Fraction of the track, so 825 of 1650 px reports 0.5. The second argument is
				// whether the recorded offset is positive. isDragging is set only when a listener
				// exists.
				float percents = (float) paramss.topMargin / trackLength;
				listener.onPositionChanged(percents, touchOffset > 0);
				isDragging = true;
			}
			break;
		}

		((View) FastScroller.this.getParent()).invalidate();
		return ret;
	}

	public void setPositionPercents( float percents )
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		
		// Inverse of the drag mapping: 0.5 on a 1650 px track gives a margin of 825. The value is
		// not clamped here.
		params.topMargin = (int)(trackLength * percents);
		this.setLayoutParams(params);
		((View) FastScroller.this.getParent()).invalidate();
	}
}
