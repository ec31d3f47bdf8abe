/*
 * Calls PhotoObserver.onEvent and MissingFileCheckTask.run directly, with no real file watching.
 * The observer's removals are caught by a Removals subscriber on EventBus's default bus, and the
 * thumbnail check is seen through the folder on disk.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.FileObserver;

import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.IncreaseScanEvent;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.PhotoObserver;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.service.executor.MissingFileCheckTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the incremental scan hears of between scans: a photo deleted in the camera folder, and thumbnails gone. */
@RunWith(RobolectricTestRunner.class)
public class IncrementalScanTasksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photoDeletedInTheWatchedCameraFolderIsReportedRemoved() {
        // The camera folder is never created on disk; only its path matters to the observer and to
        // the cached picture.
        File camera = new File(tmp.getRoot(), "DCIM/Camera");
        PicInfoDto gone = new PicInfoDto();
        gone.setId(1);
        gone.setImage_id(1);
        gone.setPath(new File(camera, "IMG_1.jpg").getPath());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("photo", new ArrayList<>(Arrays.asList(gone)));
        // The picture is loaded into the cache before the delete, so the observer has a cached
        // picture at that path.
        GalleryCache.getInstance().loadPics(bundle, "photo");
        Removals removals = new Removals();
        EventBus.getDefault().register(removals);

        PhotoObserver observer = new PhotoObserver(camera.getPath(), FileObserver.DELETE | FileObserver.DELETE_SELF);
        observer.onEvent(FileObserver.DELETE, "IMG_1.jpg");
        // DELETE_SELF comes with a null name and must add nothing, so the list holds only
        // IMG_1.jpg.
        observer.onEvent(FileObserver.DELETE_SELF, null);
        // Unregistering before the assertion keeps this subscriber from hearing later posts.
        EventBus.getDefault().unregister(removals);
        assertEquals(Arrays.asList("IMG_1.jpg"), removals.names);
    }

    @Test
    public void thumbnailCheckMakesAGoneThumbnailFolderAgain() {
        File thumbs = new File(BaseApplication.getInstance().getThumbsDir());
        // File.delete returns true for a folder only if it exists and is empty, so this also
        // checks the starting state.
        assertTrue(thumbs.delete());
        new MissingFileCheckTask().run();
        assertTrue(thumbs.isDirectory());
    }

    public static class Removals {
        /**
         * A CopyOnWriteArrayList lets the list be added to from whatever thread delivers the event
         * while the test reads it.
         */
        final List<String> names = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onScan(IncreaseScanEvent event) {
            // Only TYPE_ADD events are read, and only their removed pictures' file names are kept.
            if (event.getType() == IncreaseScanEvent.TYPE_ADD) {
                for (PicInfoDto pic : event.getRemovedPics()) {
                    names.add(new File(pic.getPath()).getName());
                }
            }
        }
    }
}
