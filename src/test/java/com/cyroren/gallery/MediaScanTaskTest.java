/*
 * Writes one JPEG with a capture time and coordinates south and west of zero, points
 * MediaStoreStandIn at its folder and hands the application to the host services, AlbumManager and
 * DBActionsImpl. It then runs MediaScanTask on the test thread. The single valid photo in
 * GalleryCache must keep its negative latitude and longitude.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cyroren.gallery.host.ApiStandIn;
import com.cyroren.gallery.host.HostServices;
import com.cyroren.gallery.host.MediaStoreStandIn;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.db.DBActionsImpl;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.service.executor.MediaScanTask;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The first scan's reading of the phone's photos into the cache. */
@RunWith(RobolectricTestRunner.class)
public class MediaScanTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startApi() {
        ApiStandIn.start();
    }

    @Test
    public void photoFromTheSouthWestKeepsItsPosition() throws Exception {
        File dir = tmp.newFolder("DCIM");
        TestPhotos.jpeg(dir, "santiago.jpg", "2016:05:01 10:00:00", -33.4489, -70.6693);
        MediaStoreStandIn.install(dir);
        Application app = RuntimeEnvironment.getApplication();
        // The context is set everywhere before run(), which is called directly, so the scan has
        // finished by the time the cache is read.
        HostServices.install(app);
        AlbumManager.getInstance().setAppContext(app);
        DBActionsImpl.setContext(app);

        new MediaScanTask(app).run();
        List<PicInfoDto> pics = GalleryCache.getInstance().getValidPics();
        assertEquals(1, pics.size());
        // Both values are negative and checked to 0.001, so a reading that lost the sign would
        // miss by more than 60 degrees.
        assertEquals(-33.4489f, pics.get(0).getLat(), 0.001f);
        assertEquals(-70.6693f, pics.get(0).getLon(), 0.001f);
    }
}
