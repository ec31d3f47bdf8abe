/*
 * Runs the first scan with no activity open. Three JPEGs are written into a temporary DCIM folder,
 * the folder is installed, and the host services, AlbumManager and DBActionsImpl get the
 * Robolectric application. Then startInitialScan is called. waitForStored polls LitePal until
 * three PicInfoDto rows exist, and the rows are checked by file name.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyroren.gallery.host.HostServices;
import com.cyroren.gallery.host.MediaStoreStandIn;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.db.DBActionsImpl;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialScanTest extends StartedApp {

    @Test
    public void firstScanFillsCacheAndDatabase() throws Exception {
        File dir = tmp.newFolder("DCIM");
        TestPhotos.jpeg(dir, "a.jpg", "2016:05:01 10:00:00", 39.9042, 116.4074);
        TestPhotos.jpeg(dir, "b.jpg", "2016:05:02 11:30:00", 31.2304, 121.4737);
        // c.jpg has no coordinates, so its stored latitude must be 0.
        TestPhotos.jpeg(dir, "c.jpg", "2016:06:10 09:15:00", null, null);
        MediaStoreStandIn.install(dir);

        Application app = RuntimeEnvironment.getApplication();
        HostServices.install(app);
        AlbumManager.getInstance().setAppContext(app);
        DBActionsImpl.setContext(app);
        // needsInitialScan must be true on a fresh database before the scan starts.
        assertTrue(AlbumManager.getInstance().needsInitialScan());
        AlbumManager.getInstance().startInitialScan();

        List<PicInfoDto> stored = waitForStored(3);
        assertEquals(3, GalleryCache.getInstance().getValidPics().size());
        assertEquals(3, stored.size());
        Map<String, PicInfoDto> byName = new HashMap<>();
        for (PicInfoDto pic : stored) {
            byName.put(new File(pic.getPath()).getName(), pic);
            assertTrue(pic.getImage_id() > 0);
            assertEquals(64, pic.getWidth());
        }
        assertEquals(39.9042f, byName.get("a.jpg").getLat(), 0.001f);
        assertEquals(121.4737f, byName.get("b.jpg").getLon(), 0.001f);
        assertEquals(0f, byName.get("c.jpg").getLat(), 0f);
        // Image times follow the EXIF dates, so a's time comes before c's.
        assertTrue(byName.get("a.jpg").getImageTime() < byName.get("c.jpg").getImageTime());
    }

    private static List<PicInfoDto> waitForStored(int count) throws InterruptedException {
        List<PicInfoDto> stored = null;
        // Up to 600 rounds of about 100 ms, roughly a minute. Each round first idles the main
        // looper, so work posted to the main thread runs before the rows are read.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            stored = DataSupport.findAll(PicInfoDto.class);
            if (stored.size() >= count) {
                break;
            }
            Thread.sleep(100);
        }
        // The last read is returned even when fewer rows arrived, so the size assertion reports
        // the actual count.
        return stored;
    }
}
