/*
 * Wraps every inflated layout in a FrameLayout made in onCreate, adding the content first and the
 * shared title bar over it at the top, then hands that frame to the framework. In normal mode the
 * content is pushed down by the title bar height. In overlay mode the content starts at the top
 * and the bar covers it. setTitleBarColor may build the bar early and onCreate keeps it.
 * setTitleBarMode must come before setContentView, and hideTitleBar only after it, since it needs
 * the inflated content view.
 */
package com.cyroren.gallery.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyroren.gallery.R;
import com.cyroren.gallery.widget.BaseTitleBar;

public class BaseActivityWithTitleBar extends BaseActivity{


    public static final String TAG = "BaseActivityWithTitleBar";
    public static final int MODE_NORMAL = 1001;
    public static final int MODE_OVERLAY = 1002;

    private FrameLayout rootLayout;
    private BaseTitleBar titleBar;
    /**
     * Read from the title_bar_height dimension on each setContentView call; zero before that.
     */
    private int titleBarHeight = 0;
    /**
     * Equals titleBarHeight in MODE_NORMAL and 0 in MODE_OVERLAY.
     */
    private int contentTopMargin = 0;

    /**
     * Read only inside setContentView, so changing it afterwards does not move content already
     * laid out.
     */
    private int titleBarMode = MODE_NORMAL;
    private View contentView;


    public BaseTitleBar getTitleBar() {

        return titleBar;
    }

    public void setTitleBarItem(BaseTitleBar.TitleBarListener mListener, String middleText, String leftText, String rightText) {

        titleBar.setTitleBarItem(mListener, middleText, leftText, rightText);
    }
    public void setTitleBarItemByRes(BaseTitleBar.TitleBarListener mListener, String middleText, int leftResId, int rightResId) {

        titleBar.setTitleBarItemByRes(mListener, middleText, leftResId, rightResId);
    }

    public void setTitleBarItemWithIcon(BaseTitleBar.TitleBarListener mListener, String middleText, String leftText, int iconResId) {
        titleBar.setTitleBarItemWithIcon(mListener, middleText, leftText, iconResId);
    }

    public void setTitleBarItemWithRes(BaseTitleBar.TitleBarListener mListener, String middleText, int iconResId, String rightText) {

        titleBar.setTitleBarItemWithRes(mListener, middleText, iconResId, rightText);
    }

    /** The Activity's title shows in this title bar, the one on screen. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleBar.setTitle(String.valueOf(title));
    }

    public void setTitleBarListener(BaseTitleBar.TitleBarListener mListener) {

        titleBar.setTitleBarListener(mListener);
    }

    public void setTitleBarMode(int titleBarMode) {
        this.titleBarMode = titleBarMode;
    }

    public void setTitleBarColorRes(int colorResId) {
        setTitleBarColor(getResources().getColor(colorResId));
    }

    /**
     * Builds the title bar on demand, so the colour can be set before super.onCreate; onCreate
     * then keeps this instance instead of making a new one.
     */
    public void setTitleBarColor(int color) {

        if(titleBar == null) {
            titleBar = new BaseTitleBar(this);
        }

        titleBar.setTitleBarColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keep a bar already made by setTitleBarColor, so its colour is not lost.
        if(titleBar == null){
            titleBar = new BaseTitleBar(this);
        }
        // The wrapper frame exists only from here on, so setContentView(int) must run after
        // super.onCreate.
        rootLayout = new FrameLayout(this);
    }

    public void hideTitleBar() {
        // Fresh params with a zero top margin let the content grow into the space the gone bar
        // leaves.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

        contentParams.topMargin = 0;
        contentView.setLayoutParams(contentParams);
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {

        titleBarHeight = this.getResources().getDimensionPixelSize(R.dimen.title_bar_height);

        contentTopMargin = titleBarHeight;
        // Example: with a bar height of 48 px, normal mode gives the content a 48 px top margin;
        // overlay mode gives 0, and the bar sits over the first 48 px.
        if(MODE_OVERLAY == titleBarMode) {
            contentTopMargin = 0;
        }

        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            titleBarHeight);
        titleParams.topMargin = 0;

        // Inflated without a parent, so the layout's own root params are replaced by the
        // MATCH_PARENT params built below.
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        contentParams.topMargin = contentTopMargin;

        // Content is added before the bar, so in overlay mode the bar is drawn on top of it.
        rootLayout.addView(contentView, contentParams);
        rootLayout.addView(titleBar, titleParams);

        // Calls the View overload, not this one, so there is no recursion. The bar is now a child
        // of rootLayout, so this method is meant to run once per activity.
        setContentView(rootLayout);
    }
}
