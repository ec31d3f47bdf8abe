/*
 * Builds a title bar entirely in code: two clickable side boxes, each holding an icon and a text,
 * plus a title view spanning the bar with centred text. Each side shows one of its two views at a
 * time, chosen by the last setter called for it. The setTitleBarItem variants set the listener,
 * title and both sides in one call. Taps come to onClick from the side boxes, never from the icon
 * or text themselves, and are routed by comparing the tapped view with the stored boxes.
 */
package com.cyroren.gallery.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.utils.DisplayUtils;

/**
 * Title bar with a left button, a centred title and a right button. Each button shows either an
 * icon or a text; an icon id of 0 hides the button, so it takes no taps. Taps on a shown button
 * go to the TitleBarListener.
 */
public class BaseTitleBar extends RelativeLayout implements View.OnClickListener {

    private Context context;
    /**
     * The side boxes are the click targets; onClick matches the tapped view against them by
     * identity.
     */
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftText;
    private TextView rightText;
    private TextView titleText;
    private TitleBarListener listener;

    public interface TitleBarListener {
        void onLeftClick();

        void onRightClick();
    }

    public BaseTitleBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    // A side button: its icon and text in a clickable box at one end of the bar.
    private RelativeLayout createSide(ImageView icon, TextView text, int alignRule, int padding) {
        RelativeLayout side = new RelativeLayout(context);
        side.setPadding(padding, 0, padding, 0);
        side.setGravity(Gravity.CENTER_VERTICAL);
        // The box, not the icon, carries the listener, so a tap anywhere in the padded box counts.
        side.setOnClickListener(this);
        side.addView(icon, new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 24), DisplayUtils.dpToPx(context, 24)));
        side.addView(text);
        // MATCH_PARENT height makes the box as tall as the bar, and the align rule pins it to the
        // given end.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        addView(side, params);
        return side;
    }

    private void init() {
        setBackgroundColor(context.getResources().getColor(R.color.app_main_theme_color));
        int padding = DisplayUtils.dpToPx(context, 12);

        leftIcon = new ImageView(context);
        leftText = createButtonText();
        leftLayout = createSide(leftIcon, leftText, ALIGN_PARENT_LEFT, padding);
        rightIcon = new ImageView(context);
        rightText = createButtonText();
        rightLayout = createSide(rightIcon, rightText, ALIGN_PARENT_RIGHT, padding);

        // Added last and spanning the whole bar; centred gravity keeps the text in the middle
        // whatever the sides' widths.
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        titleText.setSingleLine(true);
        titleText.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);

        // Both sides start hidden until a setter shows them.
        setLeftBtn(0);
        setRightBtn(0);
    }

    private TextView createButtonText() {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        // Starts gone; only showText makes it visible.
        text.setVisibility(View.GONE);
        return text;
    }

    public void setTitleBarColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleBarListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLeftBtn(int resId) {
        showIcon(leftLayout, leftIcon, leftText, resId);
    }

    public void setRightBtn(int resId) {
        showIcon(rightLayout, rightIcon, rightText, resId);
    }

    public void setLeftText(String text) {
        showText(leftLayout, leftIcon, leftText, text);
    }

    public void setRightText(String text) {
        showText(rightLayout, rightIcon, rightText, text);
    }

    // An id of 0 hides the whole side, so a hidden button takes no taps.
    private void showIcon(View side, ImageView icon, TextView text, int resId) {
        // The text is hidden first, so an icon always replaces any text shown before on that side.
        text.setVisibility(View.GONE);
        if (resId == 0) {
            side.setVisibility(View.GONE);
        } else {
            icon.setImageResource(resId);
            icon.setVisibility(View.VISIBLE);
            side.setVisibility(View.VISIBLE);
        }
    }

    private void showText(View side, ImageView icon, TextView text, String value) {
        // Mirrors showIcon: the icon is hidden so the text replaces it. Even an empty value makes
        // the side visible and tappable.
        icon.setVisibility(View.GONE);
        text.setText(value);
        text.setVisibility(View.VISIBLE);
        side.setVisibility(View.VISIBLE);
    }

    public void setRightVisibility(int visibility) {
        // Changes only the box; the next setRightBtn or setRightText sets its visibility again.
        rightLayout.setVisibility(visibility);
    }

    public void setTitleBarItem(TitleBarListener listener, String middleText, String leftText, String rightText) {
        setTitleBarListener(listener);
        setTitle(middleText);
        setLeftText(leftText);
        setRightText(rightText);
    }

    public void setTitleBarItemByRes(TitleBarListener listener, String middleText, int leftResId, int rightResId) {
        setTitleBarListener(listener);
        setTitle(middleText);
        setLeftBtn(leftResId);
        setRightBtn(rightResId);
    }

    /**
     * Left side as text, right side as icon; an iconResId of 0 hides the right side.
     */
    public void setTitleBarItemWithIcon(TitleBarListener listener, String middleText, String leftText, int iconResId) {
        setTitleBarListener(listener);
        setTitle(middleText);
        setLeftText(leftText);
        setRightBtn(iconResId);
    }

    public void setTitleBarItemWithRes(TitleBarListener listener, String middleText, int iconResId, String rightText) {
        setTitleBarListener(listener);
        setTitle(middleText);
        setLeftBtn(iconResId);
        setRightText(rightText);
    }

    @Override
    public void onClick(View v) {
        // Without a listener taps are dropped. The check is needed because both boxes always have
        // this class as their click listener.
        if (listener == null) {
            return;
        }
        // Compares by identity with the two boxes; any other view is ignored.
        if (v == leftLayout) {
            listener.onLeftClick();
        } else if (v == rightLayout) {
            listener.onRightClick();
        }
    }
}
