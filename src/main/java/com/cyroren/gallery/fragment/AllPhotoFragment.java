/*
 * Hosts the photo picker as a MomentContract.PickerView. On view creation it builds date albums
 * from GalleryCache's valid pictures, shows them through a PhotoGridAdapter, and attaches an
 * AlbumCreatePresenter that uses that adapter as its DataSource. The presenter drives the screen
 * through the PickerView methods below, which forward to the host's title bar, tabs, toasts and
 * result. A finished InitMomentCacheEvent rebuilds the albums, and onDestroy unregisters from
 * EventBus and detaches the presenter.
 */
package com.cyroren.gallery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivityWithTitleBar;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.adapter.PhotoGridAdapter;
import com.cyroren.gallery.album.AlbumCreatePresenter;
import com.cyroren.gallery.picker.MomentContract;
import com.cyroren.gallery.event.InitMomentCacheEvent;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.album.AlbumBuilder;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.BaseTitleBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllPhotoFragment extends BaseFragment implements MomentContract.PickerView {
    private static final String TAG = "AllPhotoFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private PhotoGridAdapter adapter;
    /**
     * Built once per fragment instance in onCreateView, and replaced later only when the
     * cache-done event arrives.
     */
    private List<AlbumDto> albumList;
    private MomentContract.Presenter presenter;
    private int listMode = MomentContract.MODE_ALL;

    public static AllPhotoFragment newInstance() {
        return new AllPhotoFragment();
    }

    /**
     * Takes effect only when called before onCreateView, because initList reads listMode there.
     */
    public void setListMode(int mode) {
        listMode = mode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Skipped when the view is re-created, so the existing album list is reused rather than
        // rebuilt from the cache.
        if (albumList == null) {
            albumList = AlbumBuilder.buildDateAlbums(GalleryCache.getInstance().getValidPics());
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_all_photo, null);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Guarded because this method can run again for the same instance, and EventBus rejects a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs on every view creation, so each re-created view gets a new adapter and a new
        // presenter.
        initList();
        return rootView;
    }

    /**
     * The adapter receives the albums and the layout manager is set before the presenter attaches.
     * After that comes setMode, then the starting step: STEP_CONFIRM for MODE_ALBUM, STEP_PICK for
     * MODE_ALL, and no switchStep call for any other mode value.
     */
    private void initList() {
        recyclerView = ((RecyclerView) rootView.findViewById(R.id.rv_list));
        adapter = new PhotoGridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setAlbums(albumList);
        presenter = new AlbumCreatePresenter();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        presenter.attach(this, adapter);
        presenter.setMode(listMode);
        if (listMode == MomentContract.MODE_ALBUM) {
            presenter.switchStep(MomentContract.STEP_CONFIRM);
        }
        if (listMode == MomentContract.MODE_ALL) {
            presenter.switchStep(MomentContract.STEP_PICK);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentUpdate(InitMomentCacheEvent event) {
        Logger.debug(TAG, "receive InitMomentCacheEvent and refresh all photo fragment");
        // Only STATE_DONE triggers a rebuild, and STATE_START is ignored. The new list replaces
        // albumList, so a later view re-creation reuses it.
        if (event.state == InitMomentCacheEvent.STATE_DONE) {
            albumList = AlbumBuilder.buildDateAlbums(GalleryCache.getInstance().getValidPics());
            adapter.setAlbums(albumList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.detach();
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    @Override
    public void finish() {
        getActivity().finish();
    }

    /**
     * Left empty, so a color requested by the presenter is not applied and the title bar keeps its
     * current one.
     */
    @Override
    public void setTitleBarColor(int colorRes) {

    }

    /**
     * Like the setters below, this casts the host to BaseActivityWithTitleBar and throws
     * ClassCastException under any other host.
     */
    @Override
    public void setTitle(String title) {
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setTitle(title);
    }

    @Override
    public void setLeftButton(int resId) {
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setLeftBtn(resId);
    }

    @Override
    public void setLeftText(String text) {
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setLeftText(text);
    }

    @Override
    public void setRightIcon(int resId) {
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setRightBtn(resId);
    }

    @Override
    public void setRightText(String text) {
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setRightText(text);
    }

    @Override
    public void setRightVisibility(int visibility) {
        ((BaseActivityWithTitleBar)getActivity()).getTitleBar().setRightVisibility(visibility);
    }

    /**
     * Installs the listener on the host activity rather than on the title bar object.
     */
    @Override
    public void setTitleBarListener(BaseTitleBar.TitleBarListener listener) {
        ((BaseActivityWithTitleBar)getActivity()).setTitleBarListener(listener);
    }

    /**
     * The host must be a MainActivity for this method and the two below, or the cast throws. The
     * main screen switches to the album tab before the detail screen opens.
     */
    @Override
    public void showAlbumCreated(AlbumDto albumDto, int mode) {
        ((MainActivity) getActivity()).switchToAlbumTab();
        SecAlbumDetailActivity.start(getActivity(), albumDto, mode);
    }

    /**
     * Sets the host activity's result, which is delivered to the caller only when that activity
     * finishes.
     */
    @Override
    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showCustomToast(getActivity(), msg);
    }

    /**
     * Resolves the text through this fragment's getResources, which throws if the fragment is not
     * attached.
     */
    @Override
    public void showToastRes(int resId) {
        ToastUtils.showCustomToast(getActivity(), getResources().getString(resId));
    }

    /**
     * hideTabs and showTabs delegate to the host MainActivity and throw ClassCastException under
     * any other host.
     */
    @Override
    public void hideTabs() {
        ((MainActivity) getActivity()).hideTabs();
    }

    @Override
    public void showTabs() {
        ((MainActivity) getActivity()).showTabs();
    }

    /**
     * Gets the count of checked photos. This screen has no view for it, so it is dropped.
     */
    @Override
    public void setHintStatus(int status) {

    }
}
