/*
 * A horizontal scroll view holding one LinearLayout of tab views, which notifyDataSetChanged
 * builds from the pager's adapter. Each tab's click sets the pager's page. The page listener
 * updates currentPosition and currentPositionOffset, which onDraw uses to place the indicator. On
 * selection it restyles the tabs and scrolls the chosen one to the centre. Style setters store the
 * value and then redraw, restyle or relayout as that value needs.
 */
package com.cyroren.gallery.preview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager with an indicator under the current one, after the open-source
 * PagerSlidingTabStrip. A tab is the page title (TEXT), the icon from an IconResProvider adapter
 * (ICON) or the view from a TabViewProvider adapter (MULTI). The current tab's text takes the
 * selected text colour, and the IconStateListener is told of each tab's icon on every page change.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconResProvider {
        int getIconResId(int position);
    }

    public interface TabViewProvider {
        View getTabView(int position);
    }

    public interface IconStateListener {
        void onIconStateChanged(ImageView icon, int position, boolean checked);
    }

    public enum TabType {
        TEXT,
        ICON,
        MULTI
    }

    /**
     * Sole child of the scroll view; child index equals page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint;
    private final Paint dividerPaint;
    private ViewPager pager;
    private IconStateListener iconStateListener;
    private TabType tabType = TabType.TEXT;

    private int currentPosition = 0;
    /**
     * The fraction, 0 to 1, scrolled from currentPosition toward the next page; onDraw blends the
     * indicator between the two.
     */
    private float currentPositionOffset = 0f;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    /**
     * Both text colours start equal, so the current tab looks the same as the others until
     * setSelectedTextColor is called.
     */
    private int tabTextColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    /**
     * Read whenever tab layout params are made, so setShouldExpand reapplies it to existing tabs.
     */
    private boolean shouldExpand = false;
    /**
     * Sizes are in pixels; the constructor converts dp defaults, and the setters take pixels.
     */
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower than the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator, underline and dividers are drawn
        // there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(24);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Takes the pager's adapter and follows its page changes; call after the adapter is set.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called throughout drags and animations, so only the indicator is redrawn here;
                // tab styles wait for onPageSelected.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentPositionOffset = 0f;
                updateTabStates();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: a 100 px tab at left 500 in a 300 px strip scrolls to 500 -
                    // (300 - 100) / 2 = 400. smoothScrollTo keeps the result within the scroll
                    // range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so setTabType can call this again.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // A MULTI or ICON type falls back to a text tab when the adapter lacks the matching
            // interface.
            if (tabType == TabType.MULTI && adapter instanceof TabViewProvider) {
                tab = ((TabViewProvider) adapter).getTabView(i);
            } else if (tabType == TabType.ICON && adapter instanceof IconResProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((IconResProvider) adapter).getIconResId(i));
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            addTab(i, tab);
        }
        // Syncs with the pager when it already shows a later page.
        currentPosition = pager.getCurrentItem();
        updateTabStates();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        // position is captured, so each tab keeps the page it was built for.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position, tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // Width 0 with weight 1 gives each tab an equal share; otherwise each tab wraps its
        // content.
        return shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    // Text colour and icon state of every tab from the current position.
    private void updateTabStates() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Exactly one tab is checked while currentPosition is in range.
            boolean checked = i == currentPosition;
            tab.setSelected(checked);
            // Searching descendants lets a MULTI tab view style a nested label or icon.
            TextView text = findChild(tab, TextView.class);
            if (text != null) {
                text.setTextColor(checked ? selectedTextColor : tabTextColor);
            }
            ImageView icon = findChild(tab, ImageView.class);
            // Icons get no automatic styling; how they look depends only on the listener.
            if (icon != null && iconStateListener != null) {
                iconStateListener.onIconStateChanged(icon, i, checked);
            }
        }
    }

    // The view itself or its first descendant of the type, depth first.
    private static <T extends View> T findChild(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChild(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // Edit mode skips drawing in the layout preview, and an empty strip has no tab to place
        // the indicator under.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // The indicator slides between the current tab and the next as the pager scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // The last tab has no next one, so the indicator stays under it.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Offset 0.25 from a tab spanning 0 to 100 toward one spanning 100 to 300 gives left
            // 25 and right 150.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // Drawn after the indicator, so the underline covers the indicator's bottom
        // underlineHeight pixels.
        rectPaint.setColor(underlineColor);
        // Spans the whole tab row, which may be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // Each tab but the last gets a divider at its right edge, inset dividerPadding from top
        // and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    public void setOnIconStateListener(IconStateListener listener) {
        this.iconStateListener = listener;
    }

    public void setTabType(TabType tabType) {
        this.tabType = tabType;
        // Before setViewPager there are no tabs to rebuild; the new type is used when they are
        // built.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        // Restyles the tabs at once, so the change shows without waiting for a page change.
        updateTabStates();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Only horizontal padding is kept; any vertical padding a tab view had becomes 0.
            tabsContainer.getChildAt(i).setPadding(tabPadding, 0, tabPadding, 0);
        }
    }

    /**
     * Tabs share the strip's width equally instead of taking their own widths.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Each tab gets fresh params, replacing any params a TabViewProvider view carried.
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
        requestLayout();
    }

    private int dp(int dp) {
        // Truncates the result: 12 dp at density 2.625 gives 31.5, so 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
