package com.cyroren.gallery.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.cyroren.gallery.R;
import com.cyroren.gallery.adapter.MomentAdapter;
import com.cyroren.gallery.activity.AlbumDetailActivity;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.event.ImputeMomentEvent;
import com.cyroren.gallery.event.PhotoListChangedEvent;
import com.cyroren.gallery.model.MomentItem;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.widget.BaseDate;
import com.cyroren.gallery.widget.BaseItemAdapter;
import com.cyroren.gallery.widget.RefreshButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Moment list fragment
 */
public class MomentFragment extends BaseFragment {


    private static final String TAG = "MomentFragment";

    private View rootView;

    private RecyclerView recyclerView;

    private MomentAdapter adapter;

    private LinearLayoutManager layoutManager;

    private List<MomentItem> items;

    private MainActivity mainActivity;

    private RefreshButton refreshButton;

    boolean loading = false;

    private boolean scrolled = false;

    private int headerOffset = 0;

    private BaseDate dateHelper;

    public static MomentFragment newInstance() {
        return new MomentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dateHelper = new BaseDate();
        mainActivity = (MainActivity) getActivity();
        headerOffset = DisplayUtils.dpToPx(mainActivity, 22.5f) + mainActivity.getResources().getDimensionPixelSize(R.dimen.main_activity_tabs_height);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_moment, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initViews(rootView);
        if (items == null || items.size() == 0) {
            items = new ArrayList<>();
            setupAdapter();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("moment_page");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("moment_page");
    }

    private int itemTypeFor(int itemType) {
        if (itemType <= 0) return 101;
        switch (itemType) {
            case 1:
                return 101;
            case 2:
                return 102;
            case 3:
                return 103;
            case 4:
                return 104;
            case 5:
                return 105;
            default:
                return 106;
        }
    }

    private void setupAdapter() {
        adapter = new MomentAdapter(getActivity());
        adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (items.get(position).album != null && items.get(position).itemType != 1001)
                    AlbumDetailActivity.startWithAlbum(mainActivity, items.get(position).album, AlbumDetailActivity.MODE_READ_ONLY);
            }
        });
        recyclerView.setAdapter(adapter);
        int tbHeight = (int) mainActivity.getResources().getDimension(R.dimen.title_bar_height);
        int tabsHeight = (int) mainActivity.getResources().getDimension(R.dimen.main_activity_tabs_height);
        if (!adapter.hasFooter()) {
            View v = new View(mainActivity);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabsHeight));
            adapter.setFooterView(v);
        }
        if (!adapter.hasHeader()) {
            View v = new View(mainActivity);
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tbHeight));
            adapter.setHeaderView(v);
        }
        adapter.setItems(items);
    }

    private boolean shouldLoadMore() {
        return scrolled && !ViewCompat.canScrollVertically(recyclerView, 1);
    }

    private boolean canScrollFar() {
        return !ViewCompat.canScrollVertically(recyclerView, 300);
    }

    private void initViews(View view) {
        scrolled = false;
        recyclerView = (RecyclerView) view.findViewById(R.id.rw_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    View nextView = layoutManager.getChildAt(1);
                    int top = nextView.getTop();
                    if (top < 10) {
                        return;
                    }
                    if (top < headerOffset) {
                        nextView.findViewById(R.id.slide_item).setVisibility(View.INVISIBLE);
                    } else {
                        nextView.findViewById(R.id.slide_item).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
                if (dy != 0) {
                    scrolled = true;
                }
                if (canScrollFar() && !loading) {
                    if (items.size() == 0) return;
                    if (items.get(items.size() - 1).album != null)
                        items.get(items.size() - 1).album.getAlbumId();
                    else if (items.size() > 1 && items.get(items.size() - 2).album != null)
                        items.get(items.size() - 2).album.getAlbumId();
                }

            }
        });
        refreshButton = (RefreshButton) view.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItems();
                animateHideRefresh();
            }
        });
    }

    private void animateHideRefresh() {
        Animation a = new TranslateAnimation(0, 0, 0, -DisplayUtils.dpToPx(mainActivity, 60f));
        a.setDuration(100);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        refreshButton.setAnimation(a);
        a.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PhotoListChangedEvent event) {
        refreshMoments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
    }

    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public  void refreshMoments(){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImputaionSuccess(ImputeMomentEvent e){
        items.clear();
        items.addAll(e.getMoments());
        e.getMoments().clear();
        adapter.setItems(items);
        loading = false;
    }
}
