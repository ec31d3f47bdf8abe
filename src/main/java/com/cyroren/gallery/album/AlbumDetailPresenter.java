/*
 * Presenter for an album's detail screen that handles viewing, renaming, adding and removing
 * photos, deleting the album and returning a selection. The constructor takes the album from the
 * selection model, and setMode configures the layout, title bar, title and cover. Title-bar clicks
 * are routed by mode and, in mode 2002, by the model status: startSelection sets 3001 and
 * finishSelection sets 3002. Every change mutates the shared album object, writes it to
 * GalleryCache in a Bundle under "album_dto", flushes that write and posts an EventBus event so
 * other fragments can update.
 */
package com.cyroren.gallery.album;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.PhotoSelectActivity;
import com.cyroren.gallery.picker.AlbumSelectContract;
import com.cyroren.gallery.event.event_fragment_album_created;
import com.cyroren.gallery.event.event_fragment_album_removed;
import com.cyroren.gallery.event.event_fragment_album_updated;
import com.cyroren.gallery.preview.PhotoGalaryActivity;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.DialogUtils;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.utils.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumDetailPresenter implements AlbumSelectContract.Lifecycle {

    private AlbumSelectContract.SelectView view;
    private AlbumSelectContract.SelectionModel model;
    private AlbumDto album;
    // 2001: pick, 2002: view, 2003: select, 2004: newly created
    private int mode = 2001;
    /**
     * True only from setupCreatedMode until the title dialog is dismissed; while it is set, an
     * empty title gets replaced by the default title.
     */
    private boolean editing = false;
    /**
     * Set by the editor's cancel button and read by titleDismissListener.
     */
    private boolean cancelled = false;

    /**
     * The album is read from the model once, and all later edits change this same object.
     */
    public AlbumDetailPresenter(AlbumSelectContract.SelectView v, AlbumSelectContract.SelectionModel m) {
        this.view = v;
        this.model = m;
        this.album = model.getAlbum();
    }


    @Override
    public void setMode(int mode) {
        this.mode = mode;
        // A mode outside the four cases sets no layout or icons, but the title and cover below are
        // still applied.
        switch (this.mode) {
            case 2001:
                setupPickMode();
                break;
            case 2002:
                setupViewMode();
                break;
            case 2003:
                setupSelectMode();
                break;
            case 2004:
                setupCreatedMode();
                break;
        }
        view.setTitle(album.getName());
        // The cover is always loaded from the first picture in the album's list.
        view.setCover(GalleryUtils.loadThumbnailPrefetch(album.getPics().get(0), false, 600, this));
    }

    /**
     * A null album or a null picture list counts as few. Otherwise the threshold is six: 5
     * pictures give the few-pictures layout, and 6 give the many-pictures layout.
     */
    private boolean hasFewPics() {
        if (album == null) {
            return true;
        }
        if (album.getPics() == null) {
            return true;
        }
        if(album.getPics().size(  )<6){
            return true;
        }else{
            return false;
        }
    }

    private void setupPickMode() {
        if (hasFewPics()) {
            view.showFewPicsLayout();
        } else {

            view.showManyPicsLayout();
        }
        view.setLeftIcon(R.drawable.btn_back_white);
        // Icon 0 leaves the right button without an icon, and onTitleRightClick does nothing in
        // mode 2001.
        view.setRightIcon(0);


    }

    private void setupViewMode() {
        if (hasFewPics()) {
            view.showFewPicsLayout();
        } else {
            view.showManyPicsLayout();

        }
        view.setLeftIcon(R.drawable.btn_back_white);
        view.setRightIcon(R.drawable.btn_more_white);
    }

    /**
     * Opens the title editor at once and posts the created event before any title is chosen; the
     * dismiss listener later fills in a default title if needed.
     */
    private void setupCreatedMode() {
        editing = true;
        cancelled = false;
        if (hasFewPics()) {
            view.showFewPicsLayout();
        } else {
            view.showManyPicsLayout();
        }
        view.setLeftIcon(R.drawable.btn_back_white);
        view.setRightIcon(R.drawable.btn_more_white);
        view.showEditTitleDialog(editTitleListener, titleDismissListener);
        EventBus.getDefault().post(new event_fragment_album_created(album));
    }

    private void setupSelectMode() {
        view.showFewPicsLayout();
        view.setLeftText("取消");
        view.setRightText("确定");
        model.setStatus(3001);
        // Pre-marks the view's album pictures in the picked map. It uses the model album's own
        // instance when an id matches, so the map keys are the same objects as those in the list.
        for (PicInfoDto pic : view.getAlbum().getPics()) {
            model.getPickedMap().put(findMatchingPic(pic), true);
        }
        view.updateCount(model.getPickedPics().size());
        model.refreshPicked();
    }

    private PicInfoDto findMatchingPic(PicInfoDto pic) {
        for (PicInfoDto item : album.getPics()) {
            if (item.getId() == pic.getId()) {
                return item;
            }
        }
        // Falls back to the given picture when no id matches.
        return pic;
    }

    private View.OnClickListener removePhotosListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_left:
                    AlbumDetailPresenter.this.view.dismissPopup();
                    break;
                case R.id.btn_right:
                    // Photos are removed before the popup is dismissed. In deleteAlbumListener the
                    // popup is dismissed first, because deleteAlbum finishes the screen.
                    removeSelectedPhotos();
                    AlbumDetailPresenter.this.view.dismissPopup();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener deleteAlbumListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_left:
                    AlbumDetailPresenter.this.view.dismissPopup();
                    break;
                case R.id.btn_right:
                    AlbumDetailPresenter.this.view.dismissPopup();
                    deleteAlbum();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Enters removal selection with nothing pre-marked, unlike setupSelectMode.
     */
    private void startSelection() {
        view.setLeftText("取消");
        view.setRightText("确定");
        view.showFewPicsLayout();
        model.setStatus(3001);
        model.refreshPicked();
    }

    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_add_photo:
                    pickPhotos();
                    DialogUtils.dismissDialog();
                    break;
                case R.id.btn_remove_photo:
                    DialogUtils.dismissDialog();
                    startSelection();
                    break;
                case R.id.btn_edit_title:
                    AlbumDetailPresenter.this.view.showEditTitleDialog(editTitleListener, titleDismissListener);
                    DialogUtils.dismissDialog();
                    break;
                case R.id.btn_remove_album:
                    AlbumDetailPresenter.this.view.showConfirmDialog(R.string.alert_dialog_remove_album_hint, deleteAlbumListener
                    );
                    DialogUtils.dismissDialog();
                    break;
                case R.id.btn_cancel:
                    DialogUtils.dismissDialog();
                    break;
                default:
                    DialogUtils.dismissDialog();
                    break;
            }
        }
    };


    private View.OnClickListener editTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_ok:
                    view.hideTitleEditor();
                    DialogUtils.dismissTransparentDialog();
                    // While creating, an empty title is not saved here; titleDismissListener
                    // applies the default title when the dialog closes.
                    if (editing && TextUtils.isEmpty(view.getEditedTitle())) {

                    } else {
                        if (album != null) {
                            renameAlbum(view.getEditedTitle());
                            view.showMessage(R.string.edit_succeed);
                            EventBus.getDefault().post(new event_fragment_album_updated(album));
                        }
                    }
                    break;
                case R.id.rl_cancel:
                    cancelled = true;
                    view.hideTitleEditor();
                    break;
            }
        }
    };

    private DialogInterface.OnDismissListener titleDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The default title applies only while a newly created album is being edited and the
            // text is empty or the editor was cancelled. After that, editing is cleared and mode
            // becomes 2002, so later title-bar clicks follow the view-mode rules.
            if ((editing && TextUtils.isEmpty(view.getEditedTitle())) || (editing && cancelled)) {
                String defaultTitle = view.getStringById(R.string.default_title);
                view.setTitle(defaultTitle);
                album.setName(defaultTitle);
                renameAlbum(defaultTitle);
                view.showMessage("使用默认标题「我的相册」");
                EventBus.getDefault().post(new event_fragment_album_updated(album));
            }
            editing = false;
            mode = 2002;
        }
    };


    /**
     * Updates the album and the title, then persists the change through updateAlbum and a flush;
     * the callers post the updated event themselves.
     */
    private void renameAlbum(String title) {
        album.setName(title);
        view.setTitle(title);
        Bundle args = new Bundle();
        args.putParcelable("album_dto", album);
        GalleryCache.getInstance().updateAlbum(args, album.getType(), "album_dto", true);
        GalleryCache.getInstance().flushAlbumUpdates();
    }

    @Override
    public void onTitleLeftClick() {
        Logger.debug("test01", "onClickTitleLeft");
        // In mode 2002 during selection, left acts as cancel and ends the selection instead of
        // closing the screen.
        if (mode == 2001) {
            view.finish();
        }
        if (mode == 2002) {
            if (model.getStatus() == 3001) {
                finishSelection();
            } else {
                view.finish();
            }
        }
        if (mode == 2004) {
            view.finish();
        }
        if (mode == 2003) {
            view.finish();
        }
    }

    @Override
    public void onTitleRightClick() {
        if (mode == 2001) {


        }
        // In mode 2002, right asks for confirmation to remove the picked photos while selecting,
        // and opens the menu otherwise.
        if (mode == 2002) {
            if (model.getStatus() == 3001) {
                view.showConfirmDialog(R.string.alert_dialog_remove_photo_hint, removePhotosListener);
            } else {
                view.showMenu(menuListener);
            }
        }
        if (mode == 2004) {
            view.showMenu(menuListener);
        }
        // Returns the picked photos under "extra_albumdto"; pic_cnt stays unset when the picked
        // list is null.
        if (mode == 2003) {
            List<PicInfoDto> pickedPics = model.getPickedPics();
            AlbumDto modifiedAlbum = new AlbumDto();
            modifiedAlbum.setPics(pickedPics);
            if (pickedPics != null) {
                modifiedAlbum.setPic_cnt(pickedPics.size());
            }
            Intent data = new Intent();
            data.putExtra("extra_albumdto", modifiedAlbum);
            view.setResult(Activity.RESULT_OK, data);
            view.finish();
        }
    }

    private void pickPhotos() {
        view.startActivityForResult(new Intent(), PhotoSelectActivity.class, AlbumSelectContract.REQUEST_ADD);
    }

    private void saveAlbum() {
        Bundle args = new Bundle();
        args.putParcelable("album_dto", album);
        GalleryCache.getInstance().updateAlbumPics(args, "album_dto");
        GalleryCache.getInstance().flushAlbumPics();
        EventBus.getDefault().post(new event_fragment_album_updated(album));
    }

    /**
     * Removing every picture deletes the whole album and closes the screen. Otherwise the cover is
     * reloaded from the new first picture, the album is saved and the selection ends.
     */
    private void removeSelectedPhotos() {
        excludeSelectedPics();
        model.syncAlbum(album, true);
        if (album.getPics() == null || album.getPics().size() == 0) {
            deleteAlbum();
        } else {
            view.setCover(GalleryUtils.loadThumbnailPrefetch(album.getPics().get(0), false, 600, this));
            // The picked list is still intact at this point, so the message reflects whether
            // anything was picked at all.
            if (model.getPickedPics().size() != 0) {
                view.showMessage(R.string.photo_removed);
            } else {
                view.showMessage("没有选择照片");
            }
            saveAlbum();
            finishSelection();
        }
    }

    /**
     * Matches by path and removes only the first match for each picked photo. The break avoids
     * continuing the index walk after remove shifts the list.
     */
    private void excludeSelectedPics() {
        List<PicInfoDto> selected = model.getPickedPics();
        for (int i = 0; i < selected.size(); i++) {
            for (int j = 0; j < album.getPics().size(); j++) {
                if (TextUtils.equals(album.getPics().get(j).getPath(), selected.get(i).getPath())) {
                    album.getPics().remove(j);
                    break;
                }
            }
        }

    }

    /**
     * Resets the status to 3002, clears the picks, zeroes the counter and restores the view-mode
     * layout and icons.
     */
    private void finishSelection() {
        model.setStatus(3002);
        model.refreshPicked();
        model.clearSelection();
        view.updateCount(0);
        setupViewMode();
    }

    /**
     * Posts the removal with the album id before finishing, so listeners learn of it even though
     * this screen closes.
     */
    private void deleteAlbum() {
        Bundle args = new Bundle();
        args.putParcelable("album_dto", album);
        GalleryCache.getInstance().removeAlbum(args, album.getType(), "album_dto");
        GalleryCache.getInstance().flushAlbumRemovals();
        view.showMessage(R.string.album_removed);
        EventBus.getDefault().post(new event_fragment_album_removed(album.getAlbumId()));
        view.finish();
    }


    @Override
    public void onHeaderClick(Context context) {
        PhotoGalaryActivity.start(context, album);
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public void setCount(int count) {
        view.updateCount(count);
    }

    /**
     * Reads the chosen photos from the "album" extra and appends only those the album does not
     * already contain. It then syncs the model and saves, which posts the updated event.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AlbumSelectContract.REQUEST_ADD && resultCode == Activity.RESULT_OK) {
            AlbumDto picked = data.getParcelableExtra("album");
            for (int i = 0; i < picked.getPics().size(); i++) {
                if (!album.isPhotoContained(picked.getPics().get(i))) {
                    album.getPics().add(picked.getPics().get(i));
                }
            }
            model.syncAlbum(album, true);
            saveAlbum();
            view.showMessage(R.string.photo_add_suc);
        }
    }
}
