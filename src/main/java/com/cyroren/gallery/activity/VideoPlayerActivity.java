/*
 * Plays a video by loading its URI as a page in a JavaScript-enabled WebView, with a from=native
 * query parameter appended. The URI and title come from the extras set by start. If parsing the
 * URI throws, uri stays null and the activity finishes before the title bar or views are set up.
 * The page is reloaded on every pause, and analytics sessions are paired in onResume and onPause.
 */
package com.cyroren.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cyroren.gallery.R;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.widget.BaseTitleBar;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 视频播放页
 */
public class VideoPlayerActivity extends BaseActivityWithTitleBar {

	private RelativeLayout closeButtonLayout;
	private WebView webView;
	private String title;

	public static final String TAG = "VideoPlayerActivity";

	public static final String EXTRA_URI = "extra_uri";

	public static final String EXTRA_TITLE = "extra_title";

	Uri uri = null;

	public static void start(Context context, String videoUri, String title){
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URI, videoUri);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		Intent intent = getIntent();
		try {
			// Any exception from parsing, for example when the extra is missing, is logged and
			// leaves uri null.
			uri = Uri.parse(intent.getStringExtra(EXTRA_URI));
		}catch (Exception ex){
			Logger.error(TAG, ex.toString());
		}
		title = intent.getStringExtra(EXTRA_TITLE);
		if (uri == null){
			finish();
			return;
		}
		setupTitleBar(title);
		// Must precede loadVideoPage: this assigns webView and enables JavaScript before any URL
		// loads.
		initViews();
		loadVideoPage();

	}

	private void setupTitleBar(String title) {
		getTitleBar().setTitle(title);
		getTitleBar().setLeftBtn(R.drawable.btn_back_white);
		getTitleBar().setRightBtn(0);
		setTitleBarListener(new BaseTitleBar.TitleBarListener() {
			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void loadVideoPage(){

			String reviseUrl = uri.toString();
			if (reviseUrl.contains("?")) {
				reviseUrl += "&from=native";
			} else {
				reviseUrl += "?from=native";
			}
			webView.loadUrl(reviseUrl);
	}

	/**
	 * Reloads the current URL on each pause, before the superclass and analytics calls.
	 */
	@Override
	public void onPause() {
		if (webView != null) {
			webView.reload();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up the WebView, turns on JavaScript for it and makes the rl_left_button layout close
	 * the screen.
	 */
	private void initViews(){
		int windowWidth = DisplayUtils.getScreenSize(this).x;
		RelativeLayout.LayoutParams videoLayoutParam = new RelativeLayout.LayoutParams(windowWidth, windowWidth);
		videoLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView = (WebView) findViewById(R.id.video_web);
		webView.getSettings().setJavaScriptEnabled(true);
		closeButtonLayout = (RelativeLayout) findViewById(R.id.rl_left_button);
		closeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
