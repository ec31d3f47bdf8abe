/*
 * Builds the row items for both the filter list and the template list without inflating any
 * layout. Each item is a vertical LinearLayout holding a square thumbnail over a one-line white
 * label. bindItemView either reuses a recycled item or builds a new one, then applies image, name,
 * colour and selection. Selection is shown as padding around the image filled with the background
 * colour, which reads as a coloured frame.
 */
package com.cyroren.gallery.preview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.gallery.preview.PhotoGalaryActivity;
import com.cyroren.gallery.preview.objects.FilterItem;

import java.util.List;

/**
 * The filter row: each filter's thumbnail over its name, on the filter's colour; the selected one
 * is framed in that colour.
 */
public class ThumbnailAdapter extends BaseAdapter {
    /**
     * Sizes are in dp and are converted to pixels per display by dp().
     */
    private static final int THUMB_SIZE_DP = 64;
    private static final int FRAME_DP = 3;
    private static final int SPACING_DP = 4;

    private final PhotoGalaryActivity activity;
    private final List<FilterItem> filters;
    private int selectedIndex = 0;

    public ThumbnailAdapter(PhotoGalaryActivity activity, List<FilterItem> filters) {
        this.activity = activity;
        this.filters = filters;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItem filter = filters.get(position);
        return bindItemView(activity, convertView, filter.getThumbRes(), filter.getName(),
                filter.getColorRes(), position == selectedIndex);
    }

    /**
     * The item view shared with TemplateAdapter, built in code: a thumbnail over a name label.
     * convertView is reused when it is such a view.
     */
    static View bindItemView(Context context, View convertView, int imageRes, String name,
                             int colorRes, boolean selected) {
        LinearLayout item;
        ImageView image;
        TextView label;
        // A recycled view is reused only if it has the two-child shape built below. Any other view
        // is ignored and a fresh item is built.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
            item = (LinearLayout) convertView;
            image = (ImageView) item.getChildAt(0);
            label = (TextView) item.getChildAt(1);
        } else {
            int thumbSize = dp(context, THUMB_SIZE_DP);
            int spacing = dp(context, SPACING_DP);
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(spacing, spacing, spacing, spacing);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The label uses the same width as the thumbnail, so long names are cut to one line
            // under the image.
            item.addView(image, new LinearLayout.LayoutParams(thumbSize, thumbSize));
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(label, new LinearLayout.LayoutParams(thumbSize,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        int color = context.getResources().getColor(colorRes);
        // A selected item gets 3 dp of padding. The coloured background shows through that padding
        // as the frame.
        int frame = selected ? dp(context, FRAME_DP) : 0;
        image.setImageResource(imageRes);
        image.setPadding(frame, frame, frame, frame);
        // Set on every bind, so a recycled item that was selected before loses its frame.
        image.setBackgroundColor(selected ? color : Color.TRANSPARENT);
        label.setText(name);
        // The label is always coloured, whether or not the item is selected.
        label.setBackgroundColor(color);
        return item;
    }

    /**
     * Truncates toward zero. For example, at density 2.0, 64 dp becomes 128 px, and at 1.5, 3 dp
     * becomes 4 px (4.5 truncated).
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
