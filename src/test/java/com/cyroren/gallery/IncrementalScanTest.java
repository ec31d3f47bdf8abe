/*
 * Builds on StartedApp's startOnFiveHomePhotos and storyAlbumPhotos. Each round changes the photo
 * folder, relaunches with phone.launch and runs until MainActivity. It then polls with
 * AppRows.await until the story album and the PicInfoDto rows show the change. The cache checks
 * come only after that wait, because the main screen being on top does not by itself show that the
 * scan is done.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A photo added and a photo deleted between two starts: the later start (the launcher again, in the same process)
 * loads the app's data, opens the main screen, and its incremental scan brings both changes into the cache, the
 * database, the story album and the moments; a third start over the same photos with new file times and one more
 * photo adds that one to the album and makes no second album.
 */
public class IncrementalScanTest extends StartedApp {

    @Test
    public void laterStartTakesInAddedAndDeletedPhotos() throws Exception {
        File photos = startOnFiveHomePhotos();

        assertTrue(new File(photos, "p0.jpg").delete());
        TestPhotos.jpeg(photos, "p5.jpg", "2016:05:03 11:00:00", 30.2470, 120.1460);
        phone.launch();
        assertTrue(phone.runUntil(MainActivity.class, 30000) instanceof MainActivity);
        List<String> expected = Arrays.asList("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg");
        List<String> changedRows = Arrays.asList("p5.jpg|杭州市");
        // substr from length minus 5 keeps the last six characters, so ".../p5.jpg" gives
        // "p5.jpg". The rows must be p5 alone with its city set, which means p0's row is gone.
        assertTrue(AppRows.await(phone, 30000, () -> storyAlbumPhotos().equals(expected) && changedRows.equals(AppRows.query(
                "select substr(path, length(path) - 5), city from PicInfoDto where path like ? or path like ?",
                "%/p5.jpg", "%/p0.jpg"))));

        assertEquals(expected, names(GalleryCache.getInstance().getValidPics()));
        List<String> inMoments = new ArrayList<>();
        // Moments are the cache's getAlbums; across all of them p5 must appear and p0 must not.
        for (AlbumDto moment : GalleryCache.getInstance().getAlbums()) {
            inMoments.addAll(names(moment.getPics()));
        }
        assertTrue(inMoments.contains("p5.jpg"));
        assertFalse(inMoments.contains("p0.jpg"));
        // The first time album must hold all five photos.
        assertEquals(5, GalleryCache.getInstance().getTimeAlbums().get(0).getPics().size());

        // One more photo, and the folder copied again with new file times: the new photo joins the one album, which
        // stays the only one.
        TestPhotos.jpeg(photos, "p6.jpg", "2016:05:03 16:00:00", 30.2470, 120.1460);
        for (File photo : photos.listFiles()) {
            // File times move a minute ahead, so every photo looks changed to the next scan, not
            // only p6.
            assertTrue(photo.setLastModified(System.currentTimeMillis() + 60000));
        }
        phone.launch();
        assertTrue(phone.runUntil(MainActivity.class, 30000) instanceof MainActivity);
        List<String> withP6 = Arrays.asList("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg", "p6.jpg");
        assertTrue(AppRows.await(phone, 30000, () -> storyAlbumPhotos().equals(withP6)));
        // Three more seconds and a second read catch any late pass that would add p6 twice or make
        // a second album.
        phone.run(3000);
        assertEquals(withP6, storyAlbumPhotos());
        assertEquals(1, GalleryCache.getInstance().getTimeAlbums().size());
    }

    private static List<String> names(List<PicInfoDto> pics) {
        List<String> names = new ArrayList<>();
        for (PicInfoDto pic : pics) {
            names.add(new File(pic.getPath()).getName());
        }
        // Sorted by natural order, so comparisons ignore the order the cache keeps.
        names.sort(null);
        return names;
    }
}
