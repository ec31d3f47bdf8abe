/*
 * Contract for an album selection screen. It defines intent extra keys, request codes, state codes
 * and three interfaces. Lifecycle receives the screen's input events and holds its mode and count,
 * SelectionModel keeps the album and which of its pictures are picked, and SelectView exposes the
 * UI operations a handler calls back into. Holding only constants and interfaces, it carries no
 * state of its own.
 */
package com.cyroren.gallery.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.widget.BaseTitleBar;

import java.util.HashMap;
import java.util.List;

public class AlbumSelectContract {
    public static final String EXTRA_ALBUMDTO = "extra_albumdto";

    public static final String EXTRA_START_STATE = "extra_start_state";
    public static final String EXTRA_ALBUM_SELECTED = "extra_album_selected";

    /**
     * Request codes for startActivityForResult; the same codes return as requestCode in
     * Lifecycle.onActivityResult.
     */
    public static final int REQUEST_PICK = 1001;
    public static final int REQUEST_EDIT = 3001;
    public static final int REQUEST_DELETE = 3002;
    public static final int REQUEST_ADD = 4001;

    /**
     * The list, create, detail and select states take the consecutive values 2001 to 2004.
     */
    public static final int STATE_LIST = 2001;

    public static final int STATE_CREATE = 2002;

    public static final int STATE_DETAIL = 2003;

    public static final int STATE_SELECT = 2004;

    /**
     * Input the screen routes to its handler: title-bar clicks, header taps given a Context, and
     * activity results, along with access to the mode and a count setter.
     */
    public interface Lifecycle {
        public void setMode(int mode);

        public void onTitleLeftClick();

        public void onTitleRightClick();

        public void onHeaderClick(Context context);

        public void onActivityResult(int requestCode, int resultCode, Intent data);

        public int getMode();

        public void setCount(int count);
    }

    /**
     * Picked pictures are available both as a list and as a map keyed by PicInfoDto, so map
     * lookups rely on that class's equals and hashCode.
     */
    public interface SelectionModel {
        public void setStatus(int status);

        public int getStatus();

        /**
         * The boolean chooses the time order used when the album's pictures are synced.
         */
        public void syncAlbum(AlbumDto albumDto, boolean positiveOrderTime);

        public AlbumDto getAlbum();

        public List<PicInfoDto> getPickedPics();

        public HashMap<PicInfoDto, Boolean> getPickedMap();

        public void clearSelection();

        public void refreshPicked();
    }

    /**
     * UI operations that a selection handler calls back into; showMessage is overloaded for a
     * plain string and a string resource id.
     */
    public interface SelectView {

        public void showFewPicsLayout();

        public void showManyPicsLayout();

        public void updateCount(int count);

        public String getEditedTitle();

        public void setTitle(String title);

        public void finish();

        public void startActivityForResult(Intent intent, Class<?> cls, int requestCode);

        public void showConfirmDialog(int strRes, View.OnClickListener listener);

        public void showMenu(View.OnClickListener listener);

        public void setResult(int resultCode, Intent intent);

        public void hideTitleEditor();

        /**
         * Takes a click listener and a separate dismiss listener, so callers can also react when
         * the dialog closes.
         */
        public void showEditTitleDialog(View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener);

        public void setLeftIcon(int id);

        public void setLeftText(String text);

        public void setRightIcon(int id);

        public void setRightText(String text);

        public void showMessage(String message);

        public void showMessage(int strRes);

        /**
         * The cover arrives as a Fresco DraweeController rather than an image address, so the
         * caller sets up image loading before passing it in.
         */
        public void setCover(DraweeController controller);

        public void dismissPopup();

        /**
         * Resolves resource text for callers that hold no Context of their own.
         */
        public String getStringById(int id);

        public AlbumDto getAlbum();
    }
}
