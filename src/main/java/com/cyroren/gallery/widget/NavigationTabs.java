/*
 * Builds a bar of equal-width tabs in code, each a vertical column with an icon above a title, and
 * highlights the tab selected last. addTab creates a TabItem, appends it to the list and adds its
 * container with weight 1, so list order matches both the on-screen order and the index setActive
 * takes. A click on any container reaches the bar's onClick, which finds the tab by view id and
 * calls its select. select resets every tab to its normal look, highlights itself and then calls
 * the tab's own listener. The two text colours are static, so every bar shares them.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar of equal-width tabs. Each tab is a vertical icon-over-title column. Tabs can only
 * be added; the list order is the index used by setActive.
 */
public class NavigationTabs extends LinearLayout implements View.OnClickListener {
    /**
     * Kept for building TabItems and for resource lookups after init.
     */
    private Context context;
    /**
     * Tabs in insertion order; a tab's index here is its position in the bar and the value
     * setActive expects.
     */
    private List<TabItem> tabs;

    /**
     * Static, so every NavigationTabs instance shares these; each init overwrites them with the
     * values from the constructing context.
     */
    private static int selectedTextColor;
    private static int normalTextColor;

    private static final String TAG = "NavigationTabs";

    private void init(Context c) {
        this.context = c;
        tabs = new ArrayList<>();
        this.setOrientation(HORIZONTAL);

        selectedTextColor = this.context.getResources().getColor(R.color.app_main_theme_color);
        normalTextColor = 0xff7a7e83;
    }

    /**
     * A new tab starts in its normal look, and nothing is highlighted until setActive or a click.
     * Both icons are drawable resource ids, later passed to setImageResource.
     */
    public void addTab(int iconNormal, int iconSelected, String title, OnClickListener listener) {
        TabItem tab = new TabItem(context, iconNormal, iconSelected, title, listener);
        tabs.add(tab);
        addTabView(tab.container);
    }

    private void addTabView(LinearLayout tab) {
        // Zero width with weight 1 makes the bar split its width evenly: four tabs in a 1080 px
        // bar get 270 px each. These params replace the MATCH_PARENT ones that TabItem set.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight = 1;
        this.addView(tab, param);
    }

    public void setActive(int pos) {
        // Only the upper bound is checked, so a negative pos reaches List.get, which throws
        // IndexOutOfBoundsException. A pos at or past the size is logged and leaves the current
        // highlight as it is.
        if (pos < tabs.size()) {
            tabs.get(pos).select();
        } else {
            Logger.error(TAG, "pos over the range");
        }
    }

    public NavigationTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor funnels here, so init runs once per instance.
        init(context);
    }

    public NavigationTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabs(Context context) {
        this(context, null, 0);
    }

    @Override
    public void onClick(View v) {
        // Each container's id comes from View.generateViewId, so at most one tab matches. The bar
        // is the click listener of every container; TabItem sets this.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).container.getId() == v.getId()) {
                tabs.get(i).select();
            }
        }
    }

    /**
     * Inner class, so select can walk the enclosing bar's tabs list and read the shared colours.
     */
    public class TabItem {
        private int normalIcon;
        private int selectedIcon;
        private String title;
        public OnClickListener listener;
        public LinearLayout container;
        public TextView titleView;
        public ImageView iconView;

        public TabItem(Context context, int iconNormal, int iconSelected, String title, OnClickListener listener) {
            this.normalIcon = iconNormal;
            this.selectedIcon = iconSelected;
            this.title = title;
            this.listener = listener;
            container = new LinearLayout(context);
            titleView = new TextView(context);
            iconView = new ImageView(context);
            container.setId(View.generateViewId());
            // Clicks go through the bar rather than straight to listener, so the highlight is
            // updated before select calls the tab's listener.
            container.setOnClickListener(NavigationTabs.this);
            // Layout params and text are set before the children are added, and updateView then
            // applies the normal colour and icon.
            initLayout();
            updateView();
            container.addView(iconView);
            container.addView(titleView);
        }

        private void initLayout() {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            container.setLayoutParams(param);

            container.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(context, 25),
                    DisplayUtils.dpToPx(context, 25)
            );
            iconParam.gravity = Gravity.CENTER_HORIZONTAL;
            iconParam.topMargin = DisplayUtils.dpToPx(context, 6);
            iconView.setLayoutParams(iconParam);

            LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            titleParam.gravity = Gravity.CENTER_HORIZONTAL;
            titleParam.topMargin = DisplayUtils.dpToPx(context, 3);
            titleView.setLayoutParams(titleParam);
            titleView.setText(title);
            // The one-argument setTextSize reads the value as scaled pixels.
            titleView.setTextSize(10);
            titleView.setIncludeFontPadding(false);
        }

        /**
         * Restores the unselected look; select calls this on every tab before it highlights one.
         */
        public void updateView() {
            titleView.setText(title);
            titleView.setTextColor(normalTextColor);
            iconView.setImageResource(normalIcon);
        }

        /**
         * Resets every tab, this one included, to the normal look, then highlights this one.
         * Without the reset, earlier selections would stay highlighted. The listener fires on
         * every call, including from setActive, and receives the container view.
         */
        public void select() {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).updateView();
            }
            titleView.setTextColor(selectedTextColor);
            iconView.setImageResource(selectedIcon);
            if (listener != null) {
                listener.onClick(container);
            }
        }
    }
}
