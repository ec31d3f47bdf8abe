/*
 * Receives EventBus events off the posting thread and drives GalleryCache. A SyncDatabaseEvent
 * code picks which flush method writes a queue to the database. A SyncCacheEvent of type SYNC_PICS
 * is applied to the cache one pic at a time, through addPic and removePic. Applying any pic then
 * starts a moment load and flushes every pending queue. The scan result is then passed on as an
 * IncreaseScanEvent.
 */
package com.cyroren.gallery.service;

import android.os.Bundle;

import com.cyroren.gallery.event.IncreaseScanEvent;
import com.cyroren.gallery.event.SyncCacheEvent;
import com.cyroren.gallery.event.SyncDatabaseEvent;
import com.cyroren.gallery.service.db.PicDbWriter;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.service.executor.MomentLoadTask;
import com.cyroren.gallery.utils.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class listens on the set-dirty and start DB writing when conditions matches.
 */
public class SyncEventHandler {

    public SyncEventHandler() {
        // Registering in the constructor means every new instance starts receiving events at once.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void doSync(SyncDatabaseEvent event) {
        GalleryCache cache = GalleryCache.getInstance();
        // Codes not listed here are ignored.
        switch (event.getWhat()) {

            case 1002:
                cache.flushUpdatedPics();
                break;

            case 1001:
                cache.flushNewPics();
                break;

            case 1003:
                cache.flushRemovedPics();
                break;

            case 1004:
                cache.flushAlbumAdds();
                break;

            case 1005:
                cache.flushAlbumUpdates();
                break;

            case 1006:
                cache.flushAlbumRemovals();
                break;

            case 1007:
                PicDbWriter.finishSync();
                break;

            case 1008:
                // Same singleton as cache above, looked up again.
                GalleryCache.getInstance().flushAlbumPics();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void syncMemoryCache(SyncCacheEvent event) {
        // Only SYNC_PICS is handled; other types are ignored.
        switch (event.getType()) {

            case SyncCacheEvent.SYNC_PICS:
                applySyncResults(event.getAddedPics(), event.getRemovedPics());
                break;
        }
    }

    /**
     * Each pic is wrapped in a Bundle under "photo" because GalleryCache takes pics only through
     * Bundles.
     */
    private void applySyncResults(List<PicInfoDto> added, List<PicInfoDto> removed) {
        boolean initMoment = false;
        if (added != null && added.size() > 0) {
            for (PicInfoDto picInfoDto : added) {
                if (picInfoDto != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("photo", picInfoDto);
                    GalleryCache.getInstance().addPic(bundle, "photo");
                    initMoment = true;
                }
            }
        }

        if (removed != null && removed.size() > 0) {
            for (PicInfoDto picInfoDto : removed) {
                if (picInfoDto != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("photo", picInfoDto);
                    GalleryCache.getInstance().removePic(bundle, "photo");
                    initMoment = true;
                }
            }
        }

        // The moment task is submitted to the same executor before flushPending posts its events.
        if (initMoment) {
            Logger.debug("moment", "begin init moment in DatabaseSyncService");
            MomentLoadTask task = new MomentLoadTask();
            AlbumManager.getInstance().getExecutor().execute(task);
            GalleryCache.getInstance().flushPending();
        }

        // Posted even when both lists are null or empty, carrying the lists as received.
        IncreaseScanEvent event = new IncreaseScanEvent(1002);
        event.setAddedPics(added);
        event.setRemovedPics(removed);
        EventBus.getDefault().post(event);
    }
}
