/*
 * Presenter for a photo picker that turns the selected photos into a new album or hands them back
 * to the calling activity, depending on the mode given to setMode. attach must run first: it
 * stores the view and data source, links the data source back to this presenter and registers on
 * EventBus, and detach undoes the registration. switchStep stores the step in the data source and
 * swaps the title bar between two listeners. In the pick step the right button moves to the
 * confirm step. In the confirm step the buttons cancel, or act on the selection and return to the
 * pick step.
 */
package com.cyroren.gallery.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyroren.gallery.R;
import com.cyroren.gallery.picker.MomentContract;
import com.cyroren.gallery.event.event_main_activity_back_pressed;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.widget.BaseTitleBar;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumCreatePresenter implements MomentContract.Presenter {

    /**
     * Null until attach runs, so no other method may be called before it.
     */
    private MomentContract.PickerView view;
    private MomentContract.DataSource model;
    // 2002: creating a new album, 2001: adding photos to an existing album
    private int mode = MomentContract.MODE_ALL;

    @Override
    public void attach(MomentContract.PickerView v, MomentContract.DataSource m) {
        this.view = v;
        this.model = m;
        this.model.setPresenter(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void showHint(int status) {
        view.setHintStatus(status);
    }


    /**
     * Installed by switchStep for the pick step; its right button is the only way into the confirm
     * step.
     */
    private BaseTitleBar.TitleBarListener newAlbumListener = new BaseTitleBar.TitleBarListener() {
        @Override
        public void onLeftClick() {

        }

        @Override
        public void onRightClick() {
            // The step switches to selecting in both modes. Only create mode also hides the
            // tabs.
            switchStep(MomentContract.STEP_CONFIRM);
            if (mode == MomentContract.MODE_ALL) {
                view.hideTabs();
            }

        }
    };

    private BaseTitleBar.TitleBarListener confirmListener = new BaseTitleBar.TitleBarListener() {
        @Override
        public void onLeftClick() {
            // Cancel in MODE_ALL goes back to the pick step, restores the tabs and drops the
            // selection. In MODE_ALBUM it drops the selection and closes the screen without
            // setting a result.
            if (mode == MomentContract.MODE_ALL) {
                switchStep(MomentContract.STEP_PICK);
                view.showTabs();
                model.clearSelection();
            }
            if (mode == MomentContract.MODE_ALBUM) {
                model.clearSelection();
                view.finish();
            }
        }

        @Override
        public void onRightClick() {
            List<PicInfoDto> selected = model.getSelectedPics();
            // An empty or null selection stops here with a toast, so the screen stays in the
            // confirm step.
            if (selected == null || selected.size() == 0) {
                view.showToast("没有选择照片");
                return;
            }
            if (mode == MomentContract.MODE_ALL) {
                createAlbum(selected);
                view.showTabs();
            }
            if (mode == MomentContract.MODE_ALBUM) {
                returnResult(selected);
            }
            // Runs in both modes, so the pick-step title bar comes back after an album is created.
            switchStep(MomentContract.STEP_PICK);
        }
    };


    // 1001: browsing all photos, 1002: selecting photos
    @Override
    public void switchStep(int step) {
        model.setStep(step);
        // Reads the step back from the data source instead of using the argument, so the title bar
        // follows what was stored; a step matching neither constant leaves the title bar
        // unchanged.
        if (model.getStep() == MomentContract.STEP_PICK) {
            view.setTitle("所有照片");
            view.setRightVisibility(View.VISIBLE);
            view.setRightIcon(R.drawable.iv_create_album);
            view.setTitleBarListener(newAlbumListener);

        }
        if (model.getStep() == MomentContract.STEP_CONFIRM) {
            if (mode == MomentContract.MODE_ALL) {
                view.setTitle("创建相册");
            } else {
                view.setTitle("添加照片");
            }
            view.setLeftText("取消");
            view.setRightText("确定");
            view.setTitleBarListener(confirmListener);

        }
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event_main_activity_back_pressed backPressedEvent) {

    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the album from the selection, with its address taken from the pictures' city names.
     * Create, modify, start and end times all end up equal to one currentTimeMillis reading, and
     * the last three are written after fillAlbumTimes.
     */
    private void createAlbum(List<PicInfoDto> selected) {
        AlbumDto newAlbum = new AlbumDto();
        String address = AlbumHelper.joinCityNames(selected);
        newAlbum.setAddress(address);
        newAlbum.setPics(selected);
        newAlbum.setPic_cnt(selected.size());
        AlbumHelper.fillAlbumTimes(newAlbum);
        newAlbum.setAlbumId(UUID.randomUUID().toString());
        newAlbum.setCollect_status(2);
        newAlbum.setCreate_time(System.currentTimeMillis());
        newAlbum.setModify_time(newAlbum.getCreate_time());
        newAlbum.setStart_time(newAlbum.getCreate_time());
        newAlbum.setEnd_time(newAlbum.getCreate_time());
        newAlbum.setStatus(0);
        newAlbum.setType(1004);
        // The album is wrapped in a Bundle under the same key that is passed to addAlbum, and
        // flushAlbumAdds then pushes the pending add.
        Bundle outState = new Bundle();
        outState.putParcelable("album_dto", newAlbum);
        GalleryCache.getInstance().addAlbum(outState, newAlbum.getType(), "album_dto");
        GalleryCache.getInstance().flushAlbumAdds();
        view.showAlbumCreated(newAlbum, 2004);
    }

    /**
     * Only the pictures and their count are filled in; the caller receives them under the "album"
     * extra before this screen closes.
     */
    private void returnResult(List<PicInfoDto> selected) {
        AlbumDto album = new AlbumDto();
        album.setPics(selected);
        album.setPic_cnt(selected.size());
        Intent intent = new Intent();
        intent.putExtra("album", album);
        view.setResult(Activity.RESULT_OK, intent);
        view.finish();
    }
}
