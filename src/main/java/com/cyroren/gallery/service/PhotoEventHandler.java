/*
 * Turns a single FileObserver delete event into the same IncreaseScanEvent that an incremental
 * scan posts, so that subscribers handle both cases the same way. It matches the reported relative
 * path against the cached valid pics, keeps only those whose file is really gone, and posts an
 * event only when at least one pic matched.
 */
package com.cyroren.gallery.service;

import android.os.FileObserver;
import android.text.TextUtils;

import com.cyroren.gallery.event.IncreaseScanEvent;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives file events from PhotoObserver. A deleted photo file is reported the way the
 * incremental scan reports it: an IncreaseScanEvent(1001) with no added pics and the cached pics
 * whose file is gone as removed pics, so the cache, the albums and the database follow.
 */
public class PhotoEventHandler {
    private static PhotoEventHandler instance;

    private PhotoEventHandler() {
    }

    public static synchronized PhotoEventHandler getInstance() {
        if (instance == null) {
            instance = new PhotoEventHandler();
        }
        return instance;
    }

    /**
     * FileObserver paths are relative to the watched folder, so a cached pic matches when its
     * path ends with the reported one and its file no longer exists.
     */
    public void onPhotoEvent(String path, int event) {
        // Only an event value equal to DELETE is handled. Creates, moves and any other event value
        // are ignored, as are empty paths.
        if (event != FileObserver.DELETE || TextUtils.isEmpty(path)) {
            return;
        }
        // The leading separator stops partial-name matches. For example, "a.jpg" becomes "/a.jpg",
        // which matches "/DCIM/a.jpg" but not "/DCIM/ba.jpg".
        String suffix = path.startsWith(File.separator) ? path : File.separator + path;
        List<PicInfoDto> removedPics = new ArrayList<>();
        for (PicInfoDto pic : GalleryCache.getInstance().getValidPics()) {
            // The existence check keeps a same-named file in another folder that still exists from
            // being removed.
            if (pic.getPath().endsWith(suffix) && !new File(pic.getPath()).exists()) {
                removedPics.add(pic);
            }
        }
        if (removedPics.size() == 0) {
            return;
        }
        IncreaseScanEvent increaseScanEvent = new IncreaseScanEvent(1001);
        // An empty list rather than null, so handlers can iterate over added pics without a null
        // check.
        increaseScanEvent.setAddedPics(new ArrayList<PicInfoDto>());
        increaseScanEvent.setRemovedPics(removedPics);
        EventBus.getDefault().post(increaseScanEvent);
    }
}
