/*
 * Builds the screen in code: a pull-to-zoom list whose header holds the avatar and whose zoom view
 * is a plain theme-coloured image. onCreateView first shows the state adapter in its loading state
 * and asks the repository for the first page. Each onSuccess either swaps in the real adapter with
 * that page or appends the page to it, and then asks for the next page. The chain ends when the
 * repository calls onFailure. shareList is the state the two callbacks share: while it is null, no
 * page has arrived yet.
 */
package com.cyroren.gallery.fragment;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.adapter.ShareAdapter;
import com.cyroren.gallery.adapter.ShareAdapter2;
import com.cyroren.gallery.model.ShareList;
import com.cyroren.gallery.model.UserInfo;
import com.cyroren.gallery.remote.ShareRepository;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.widget.CircleImageView;
import com.cyroren.gallery.widget.PullToZoomListView;

/**
 * 分享记录: the user's shares under a pull-to-zoom header with the avatar. Pages are loaded one
 * after another until the server answers with an empty page.
 */
public class ShareFragment extends BaseFragment implements ShareRepository.ShareListCallback {
    private static final String TAG = "ShareFragment";

    private PullToZoomListView listView;
    private ShareAdapter shareAdapter;
    private ShareAdapter2 stateAdapter;
    private ShareRepository repository;
    /**
     * Null until the first page arrives. After that it is the object shareAdapter shows, and later
     * pages are appended into its content list.
     */
    private ShareList shareList;

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The hosting activity must be a BaseActivity, or this cast throws a ClassCastException.
        BaseActivity activity = (BaseActivity) getActivity();
        Point screenSize = DisplayUtils.getScreenSize(activity);
        listView = new PullToZoomListView(activity);

        ImageView zoomView = new ImageView(activity);
        zoomView.setBackgroundColor(getResources().getColor(R.color.app_main_theme_color));
        listView.setZoomView(zoomView);
        FrameLayout header = new FrameLayout(activity);
        CircleImageView avatar = new CircleImageView(activity);
        int avatarSize = DisplayUtils.dpToPx(activity, 72);
        header.addView(avatar, new FrameLayout.LayoutParams(avatarSize, avatarSize, Gravity.CENTER));
        listView.setHeaderView(header);
        // ShareAdapter2 sizes its row to what is left below this half-width header.
        listView.setHeaderViewSize(screenSize.x, screenSize.x / 2);
        String avatarUrl = new UserInfo(activity).getAvatarUrl();
        // UserInfo returns an empty string when no login was saved, and in that case no image URL
        // is set on the avatar.
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatar.setImageUrl(avatarUrl);
        }

        shareAdapter = new ShareAdapter(activity);
        stateAdapter = new ShareAdapter2(activity, new Rect(0, 0, screenSize.x, screenSize.y));
        // The loading row shows until the first page replaces this adapter, or until onFailure
        // switches it to the no-share state.
        stateAdapter.setState(ShareAdapter2.STATE_LOADING);
        listView.setAdapter(stateAdapter);

        // Reset because onCreateView can run again on the same fragment object. The first page
        // must then replace the adapter again instead of being appended to an old list.
        shareList = null;
        repository = new ShareRepository(activity);
        // A cursor of 0 asks for the first page. Later calls pass the add_time of the last share
        // received.
        repository.loadShareList(0, this);
        return listView;
    }

    /**
     * Volley answers on its own thread, so the list is changed on the UI thread.
     */
    @Override
    public void onSuccess(final ShareList list) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // First page: the adapter is swapped, so the loading row goes away only when real
                // rows exist.
                if (shareList == null) {
                    shareList = list;
                    shareAdapter.setShareList(shareList);
                    listView.setAdapter(shareAdapter);
                } else {
                    // The page is appended to the same list object the adapter already holds, so
                    // notifyDataSetChanged is enough to show it.
                    shareList.data.content.addAll(list.data.content);
                    shareAdapter.notifyDataSetChanged();
                }
                // The next page starts after the last share of this one. The cursor is passed
                // here because the repository moves its own only after this callback.
                repository.loadShareList(list.data.content.get(list.data.content.size() - 1).add_time,
                        ShareFragment.this);
            }
        });
    }

    /**
     * An empty page ends here too, so the hint shows only when no share came at all.
     */
    @Override
    public void onFailure() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Once any page has arrived, the list stays as it is and no hint is shown.
                if (shareList == null) {
                    stateAdapter.setState(ShareAdapter2.STATE_NO_SHARE);
                }
            }
        });
    }
}
