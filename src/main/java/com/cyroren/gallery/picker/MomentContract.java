/*
 * Contract shared by the picker screen, its presenter and the data source behind it, with step
 * codes, mode codes and an intent extra key. AllPhotoFragment implements PickerView and attaches a
 * Presenter with a PhotoGridAdapter as its DataSource, calling setMode before switchStep.
 */
package com.cyroren.gallery.picker;

import android.content.Intent;

import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.widget.BaseTitleBar;

import java.util.HashMap;
import java.util.List;

public class MomentContract {

    /**
     * The step codes start at 1001 and the mode codes at 2001, so a step value is never mistaken
     * for a mode value.
     */
    public static final int STEP_PICK = 1001;
    public static final int STEP_CONFIRM = 1002;

    public static final int MODE_ALBUM = 2001;
    public static final int MODE_ALL = 2002;
    public static final String EXTRA_ALBUM = "album";

    public interface PickerView {

        void setTitle(String title);

        void setLeftButton(int resId);

        void setLeftText(String text);

        void setRightIcon(int resId);

        void setRightVisibility(int visibility);

        void setRightText(String text);

        void setTitleBarListener(BaseTitleBar.TitleBarListener listener);

        void showAlbumCreated(AlbumDto albumDto, int mode);

        void setResult(int resultCode, Intent data);

        void finish();

        void showToast(String msg);

        void showToastRes(int resId);

        void hideTabs();

        void showTabs();

        void setHintStatus(int status);

        void setTitleBarColor(int color);
    }

    /**
     * Holds the selection state that the presenter reads; setPresenter gives it a reference back.
     * The checked map is keyed by PicInfoDto, so lookups depend on that class's equals and
     * hashCode.
     */
    public interface DataSource {

        int getStep();

        void setStep(int step);

        void setPresenter(Presenter presenter);

        List<PicInfoDto> getSelectedPics();

        void clearChecked();

        List<PicInfoDto> collectPics();

        HashMap<PicInfoDto, Boolean> getCheckedMap();

        void refresh();

        void clearSelection();
    }

    public interface Presenter {

        void showHint(int selectingMode);

        void attach(PickerView view, DataSource dataSource);

        void detach();

        /**
         * Takes a STEP_ code. AllPhotoFragment passes STEP_CONFIRM in MODE_ALBUM and STEP_PICK in
         * MODE_ALL.
         */
        void switchStep(int pickStep);

        void setMode(int mode);
    }
}
