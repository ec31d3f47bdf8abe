/*
 * Shows the smart-album screen. On view creation it sets the host title bar, registers with
 * EventBus and reuses a cached root view; when no albums are held yet, it builds the adapter and
 * loads person, location and time albums from GalleryCache, sorted newest first. After that,
 * EventBus handlers on the main thread keep albumList and the adapter in step as albums are
 * created, updated or removed. Each handler changes albumList and then notifies the adapter by
 * position, switching to the blank view when the list becomes empty.
 */
package com.cyroren.gallery.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivityWithTitleBar;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.adapter.AlbumListAdapter;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.event_fragment_album_created;
import com.cyroren.gallery.event.event_fragment_album_get_album_list;
import com.cyroren.gallery.event.event_fragment_album_removed;
import com.cyroren.gallery.event.event_fragment_album_updated;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.widget.BlankView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 智能相册
 */
public class AlbumFragment extends BaseFragment {
    private static final String TAG = "AlbumFragment";

    /**
     * Inflated once and kept across view re-creation, so it must be detached from any earlier
     * parent before it is returned again.
     */
    private View rootView;
    private MainActivity activity;
    private RecyclerView recyclerView;
    public AlbumListAdapter adapter;
    private BlankView blankView;

    /**
     * Null until the first onCreateView; after that loadAlbums clears and refills it in place
     * instead of replacing it.
     */
    private List<AlbumDto> albumList;
    private int columnCount;
    /**
     * Makes the guarded block in setupList run only once per fragment instance.
     */
    private boolean paddingApplied = false;
    private boolean listReady = false;
    private String searchKeyword = "";

    public static final int ALBUM_ID_REQUEST = 4001;
    public static final int ALBUM_DETAIL_REQUEST = 4002;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setLeftBtn(0);
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setRightBtn(0);
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setTitle("智能相册");
        // Guarded because onCreateView runs again whenever the view is re-created, and EventBus
        // throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This cast throws ClassCastException when the host is not a MainActivity.
        activity = (MainActivity) getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_album, null);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, so the view fields and a fresh layout manager are bound
        // even when the cached root view is reused.
        bindViews(rootView);
        // Skipped while albums are held; the cached root view's RecyclerView then keeps the
        // adapter it was given earlier. A list that loaded no albums is still empty, so it
        // triggers a full reload on every view creation.
        if(albumList == null || albumList.size() == 0) {
            albumList = new ArrayList<>();
            setupList();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page timing; the matching onPageEnd call is in onPause.
        MobclickAgent.onPageStart("album_page");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("album_page");
    }

    /**
     * Needs activity set and recyclerView bound, so it runs only after bindViews in onCreateView.
     */
    private void setupList() {
        adapter = new AlbumListAdapter(activity);
        recyclerView.setAdapter(adapter);
        columnCount = BaseApplication.columnCount;
        int titleBarHeight = (int) activity.getResources().getDimension(R.dimen.title_bar_height) - DisplayUtils.dp2px(activity, 1.0F);
        int tabsHeight = activity.getResources().getDimensionPixelSize(R.dimen.main_activity_tabs_height);
        if (!paddingApplied) {
            DisplayUtils.dp2px(activity, 1.0F);
            DisplayUtils.dp2px(activity, 12.0F);
            paddingApplied = true;
        }
        // 设置尾部拉伸
        View view = new View(getActivity());
        // The footer is a blank view as tall as the main tabs, and the hasFooter guard stops a
        // second one from being added.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, tabsHeight));
        if (!adapter.hasFooter()) {
            adapter.setFooterView(view);
        }
        // Runs last because loadAlbums hands albumList to the adapter created above.
        loadAlbums();
    }

    /**
     * Shows the blank view and hides the list when albumList is null or empty, and does the
     * reverse otherwise; the blank state is set to STATE_NO_ALBUM in both branches.
     */
    public void refreshEmptyState() {
        if (albumList == null || albumList.size() == 0) {
            blankView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        blankView.setBlankState(BlankView.STATE_NO_ALBUM);

    }

    public BlankView getBlankView() {
        return blankView;
    }


    /**
     * RecyclerView lays out no items without a layout manager, so one is attached on every bind.
     */
    private void bindViews(View root) {
        listReady = false;
        recyclerView = ((RecyclerView) root.findViewById(R.id.rw_list));
        blankView = (BlankView) root.findViewById(R.id.blank_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Refills albumList in place with person, then location, then time albums, and sorts them
     * together by start time in descending order. For example, start times 5, 9 and 7 end as 9, 7
     * and 5. Collections.sort is stable, so albums with equal times keep their load order.
     */
    private void loadAlbums() {
        albumList.clear();
        albumList.addAll(GalleryCache.getInstance().getPersonAlbums());
        albumList.addAll(GalleryCache.getInstance().getLocationAlbums());
        albumList.addAll(GalleryCache.getInstance().getTimeAlbums());
        Collections.sort(albumList, new Comparator<AlbumDto>() {
            @Override
            public int compare(AlbumDto o1, AlbumDto o2) {

                // Comparing with explicit tests instead of subtracting the values avoids overflow
                // for large start times.
                if (o1.getStart_time() > o2.getStart_time()) {
                    return -1;
                } else if (o1.getStart_time() < o2.getStart_time()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // The adapter holds the list even when empty, so later inserts reach it. An empty result
        // shows the blank view instead.
        adapter.setItems(albumList);
        if (albumList == null || albumList.size() == 0) {
            refreshEmptyState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than onDestroyView, to match the registration that
        // survives view re-creation.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every handler below runs on the main thread, so it can change albumList and the views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event_fragment_album_get_album_list event) {
        Logger.debug("test01", "!!!  " + event.source);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event_fragment_album_created event) {
        // A null album is ignored, and so is an album whose id is already listed, so a repeated
        // create event never adds a duplicate row; TextUtils.equals treats two null ids as equal.
        if (event.album != null) {
            for (int i = 0; i < albumList.size(); i++) {
                if (TextUtils.equals(event.album.getAlbumId(), albumList.get(i).getAlbumId())) {
                    return;
                }
            }
            // A new album goes to the top whatever its start time, so the list is not strictly
            // date-ordered until loadAlbums runs again.
            albumList.add(0, event.album);
            adapter.onItemInserted(0);
            // Called after the insert so that a previously empty screen swaps the blank view for
            // the list.
            refreshEmptyState();
            recyclerView.scrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event_fragment_album_updated event) {
        if (event.album != null) {
            // A matching index i is replaced by inserting after i and then removing i. For
            // example, [A, B] with B updated to B' at i=1 becomes [A, B, B'] and then [A, B']. The
            // scan keeps going after a match.
            for (int i = 0; i < albumList.size(); i++) {
                if (TextUtils.equals(event.album.getAlbumId(), albumList.get(i).getAlbumId())) {
                    albumList.add(i + 1, event.album);
                    albumList.remove(i);
                    adapter.onItemChanged(i);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event_fragment_album_removed event) {
        for (int i = 0; i < albumList.size(); i++) {
            if (TextUtils.equals(event.albumId, albumList.get(i).getAlbumId())) {
                // The adapter is notified with the index just removed, after which later items
                // shift down by one.
                albumList.remove(i);
                adapter.onItemRemoved(i);
            }
        }

        // Only an emptied list needs the blank view; otherwise the visibility is left as it is.
        if (albumList.size() == 0) {
            refreshEmptyState();
        }
    }

    boolean isVisibleToUser = false;
}
