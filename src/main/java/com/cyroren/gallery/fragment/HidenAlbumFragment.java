package com.cyroren.gallery.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyroren.gallery.R;
import com.cyroren.gallery.adapter.HiddenAlbumAdapter;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.service.AlbumOptProcessor;
import com.cyroren.gallery.service.dto.AlbumDto;

import java.util.ArrayList;
import java.util.List;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class HidenAlbumFragment extends BaseFragment  {

    private static final String TAG = "HidenAlbumFragment";

    private View rootView;

    private RecyclerViewPager pager;

    HiddenAlbumAdapter adapter;

    private Toast toast;

    private List<AlbumDto> albums;
    private List<Uri> uris;


    private boolean scaleVertically = true;

    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hiden_album, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initList(rootView);
        setupData();

        return rootView;
    }

    private void setupData() {

    }

    private void initList(View v){
        albums = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BaseActivity activity = (BaseActivity)getActivity();

        toast= Toast.makeText(activity,"",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        pager=(RecyclerViewPager)view.findViewById(R.id.list);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        adapter = new HiddenAlbumAdapter(activity, this);
       pager.setAdapter(adapter);

        loadAlbums(null);
        pager.setHasFixedSize(true);
        pager.setLongClickable(true);

        onPageChanged(0);// init page change

        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onPageChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = pager.getChildCount();
                int width = pager.getChildAt(0).getWidth();
                int padding = (pager.getWidth() - width)  / 2;

                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    float rate = 0;
                    if (v.getLeft() <= padding) {
                        if (v.getLeft() >= padding - v.getWidth()) {
                            rate = (padding - v.getLeft()) * 1f / v.getWidth();
                        } else {
                            rate = 1;
                        }
                        if(scaleVertically) {
                            v.setScaleY(1 - rate * 0.1f);
                        }
                        v.setScaleX(1 - rate * 0.1f);
                    } else {
                        if (v.getLeft() <= recyclerView.getWidth() - padding) {
                            rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1f / v.getWidth();
                        }
                        if(scaleVertically) {
                            v.setScaleY(0.9f + rate * 0.1f);
                        }
                        v.setScaleX(0.9f + rate * 0.1f);
                    }
                }
            }
        });

        pager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
            }
        });

        pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (pager.getChildCount() < 3) {
                    if (pager.getChildAt(1) != null) {
                        if (pager.getCurrentPosition() == 0) {
                            View v1 = pager.getChildAt(1);
                            if(scaleVertically) {
                                v1.setScaleY(0.9f);
                            }
                            v1.setScaleX(0.9f);
                        } else {
                            View v1 = pager.getChildAt(0);
                            if(scaleVertically) {
                                v1.setScaleY(0.9f);
                            }
                            v1.setScaleX(0.9f);
                        }
                    }
                } else {
                    if (pager.getChildAt(0) != null) {
                        View v0 = pager.getChildAt(0);
                        if(scaleVertically) {
                            v0.setScaleY(0.9f);
                        }
                        v0.setScaleX(0.9f);
                    }

                    if (pager.getChildAt(2) != null) {
                        View v2 = pager.getChildAt(2);
                        if(scaleVertically) {
                            v2.setScaleY(0.9f);
                        }
                        v2.setScaleX(0.9f);
                    }
                }
            }
        });
    }
    private void onPageChanged(int state) {
        switch (state) {
            default:
                return;
        }

    }

    private void loadAlbums(String date){
    }

    AlbumOptProcessor.AlbumResultCallback albumListener=new AlbumOptProcessor.AlbumResultCallback(){

        @Override
        public void deliver(AlbumOptProcessor.AlbumOptRes result) {
            List<AlbumDto> list = result.getAlbums();
            if(list.size()!=0){
                albums.addAll(list);
                adapter.setItems(albums);
            }
            loading = false;

        }
    };

    AlbumOptProcessor.AlbumResultCallback visibilityListener = new AlbumOptProcessor.AlbumResultCallback() {
        @Override
        public void deliver(AlbumOptProcessor.AlbumOptRes result) {
            if(result.resultCode == 1){
                String msg;
                if(result.getOriginOpt().albumStatus == 1){
                    msg = "hidden suc !!";
                }
                else {
                    msg = "shown suc !!";
                    adapter.getItems().clear();
                    loadAlbums(null);
                }
                BaseApplication.logToastMessage(msg);
            }
        }
    };

    public void onSelectionChanged(String albumId, boolean selected){

    }
}
