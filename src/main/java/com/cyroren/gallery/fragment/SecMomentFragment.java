package com.cyroren.gallery.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyroren.gallery.R;
import com.cyroren.gallery.adapter.MomentAdapter2;
import com.cyroren.gallery.activity.BaseActivityWithTitleBar;
import com.cyroren.gallery.event.InitMomentCacheEvent;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.executor.GalleryLoadTask;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.widget.BaseDate;
import com.cyroren.gallery.widget.BaseTitleBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * fragment，展示了所有的相册
 */


public class SecMomentFragment extends BaseFragment {

    private static final String TAG = "SecMomentFragment";

    private View rootView;

    private RecyclerView recyclerView;

    private MomentAdapter2 adapter;

    private BaseDate dateHelper;

    private List<AlbumDto> albums;

    public static SecMomentFragment newInstance() {
        return new SecMomentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setLeftBtn(0);
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setRightBtn(0);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sec_fragment_moment, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initViews(rootView);
        if (albums == null || albums.size() == 0) {
            albums = GalleryCache.getInstance().getAlbums();
            if (albums == null || albums.size() == 0) {

                AlbumManager.getInstance().getExecutor().execute(new GalleryLoadTask());
            }
            adapter.setAlbums(albums);
        }
        try {
            MomentAdapter2.MomentItem2 item = adapter.getItems().get(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            dateHelper.setTime(item.timestamp);
            ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setTitle(dateHelper.getYear()+ "年" +
                    dateHelper.getMonthNumberString() + "月");
        } catch (Exception e) {
        }
        return rootView;
    }

    BaseTitleBar.TitleBarListener titleBarListener = new BaseTitleBar.TitleBarListener() {
        @Override
        public void onLeftClick() {

        }

        @Override
        public void onRightClick() {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentUpdate(InitMomentCacheEvent e) {
        Logger.debug(TAG, "receive InitMomentCacheEvent and refresh moment fragment");
        if (e.state == InitMomentCacheEvent.STATE_DONE){
            this.albums = GalleryCache.getInstance().getAlbums();
            adapter.setAlbums(albums);
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rw_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MomentAdapter2(getActivity());
            recyclerView.setAdapter(adapter);
        }
        dateHelper = new BaseDate();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    MomentAdapter2.MomentItem2 item2 = adapter.getItems().get(layoutManager.findFirstVisibleItemPosition());
                    dateHelper.setTime(item2.timestamp);
                    ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setTitle(dateHelper.getYear()+ "年" +
                            dateHelper.getMonthNumberString() + "月");
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
