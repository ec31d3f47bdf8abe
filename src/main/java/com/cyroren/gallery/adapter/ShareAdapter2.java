/*
 * Supplies a list with a single row that shows a message for the current state: a login button
 * with a hint, a "no shared content" text, or a loading text. The row height is the given rect's
 * height minus half the screen width and a 100 dp offset. Each message is placed by top margin
 * around the middle of that height. setState switches the message and notifies the list, so the
 * row is rebuilt.
 */
package com.cyroren.gallery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.widget.PullToZoomListView;

public class ShareAdapter2 extends BaseAdapter {


    public static final int STATE_LOGIN = 101;
	public static final int STATE_NO_SHARE = 102;
	public static final int STATE_LOADING = 103;
	private PullToZoomListView listView;
	private Context context;
	/**
	 * Starts in STATE_LOGIN, so the login prompt shows until setState is called.
	 */
	private int state = STATE_LOGIN;

    private int width = 0;
    private int height = 0;
    private int halfWidth = 0;
    private int contentHeight = 0;
    private int topOffset = 0;
	
	@Override
	public Object getItem(int position) {
		return getAlbum(position);
	}
	
	/**
	 * Always returns null, so getItem yields no album for any position.
	 */
	public AlbumDto getAlbum(int position) {
		return null;
	}

	public ShareAdapter2(Context context, Rect rect) {
		this.context = context;

        width = rect.width();
        height = rect.height();

        halfWidth = DisplayUtils.getScreenSize(context).x / 2;
        int margin = 100;
        topOffset = DisplayUtils.dip2px(context, margin);

        // Example: a rect 1600 px high on a 1080 px wide screen gives halfWidth 540. If 100 dp
        // converts to 300 px, the row is 1600 - 540 - 300 = 760 px high.
        contentHeight = height - halfWidth - topOffset;
	}

	@Override
    public int getCount() {
        // Exactly one row, whatever the state.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

	@Override
    public View getView(final int position,  View convertView, ViewGroup parent) {


        // A new container is built on every call and convertView is ignored, so each rebuild
        // reflects the current state.
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new AbsListView.LayoutParams(width, contentHeight));

		if(state == STATE_LOGIN) {
			Button loginButton = new Button(context);
			TextView tipText = new TextView(context);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 102),
                DisplayUtils.dip2px(context, 44));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            {
                // With the 760 px row and 40 dp as 120 px, the button's top sits at 380 - 120 =
                // 260 px, above the middle.
                int margin = contentHeight / 2 - DisplayUtils.dip2px(context, 40);
                params.topMargin = margin;
            }

			loginButton.setLayoutParams(params);

			loginButton.setText(R.string.login);
			loginButton.setTextColor(Color.WHITE);
			loginButton.setTextSize(18);

			// The click casts the context to MainActivity, so the adapter must be built with that
			// activity as its context.
			loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).showLoginDialog();
                }
            });
			tipText.setText("登录后查看分享的内容");
			tipText.setTextColor(0xff333333);
			tipText.setTextSize(17);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			{
                // The hint starts 30 dp below the middle. The 44 dp button ends 4 dp below the
                // middle, which leaves a 26 dp gap between them.
                int margin = contentHeight / 2 + DisplayUtils.dip2px(context, 30);
                textParams.topMargin = margin;
            }
			tipText.setLayoutParams(textParams);

			loginButton.setBackgroundResource(R.drawable.ic_launcher);

			container.addView(loginButton);
			container.addView(tipText);
		} else if(state == STATE_NO_SHARE) {
			TextView tipText = new TextView(context);

			tipText.setTextColor(Color.BLACK);
			tipText.setText(R.string.no_share_content);
			tipText.setTextSize(17);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            {
                // The text's top edge sits at the row's middle, so the text itself lies just below
                // centre.
                int margin = contentHeight / 2;
                textParams.topMargin = margin;
            }
			tipText.setLayoutParams(textParams);

			container.addView(tipText);

		} else if(state == STATE_LOADING) {
            TextView tipText = new TextView(context);

            tipText.setTextColor(Color.BLACK);
            tipText.setText("正在加载,请稍后...");

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            {
                int margin = contentHeight / 2;
                textParams.topMargin = margin;
            }
            tipText.setLayoutParams(textParams);
            container.addView(tipText);

        }
        return container;
    }

	public void setState(int state) {
		this.state = state;

		// Notifying makes the list call getView again, which builds the view for the new state.
		notifyDataSetChanged();
	}
}
