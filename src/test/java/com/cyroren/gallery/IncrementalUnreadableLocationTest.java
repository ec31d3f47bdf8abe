package com.cyroren.gallery;

import static org.junit.Assert.assertTrue;

import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.host.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.List;

/** A later start whose coordinate service answers with no code: the new photo still joins the story album by its day. */
public class IncrementalUnreadableLocationTest extends StartedApp {

    @BeforeClass
    public static void unreadableReplies() throws Exception {
        UnreadableLocationReplies.start();
    }

    @Test
    public void addedPhotoJoinsTheStoryAlbumWithoutAPlace() throws Exception {
        File photos = tmp.newFolder("photos");
        String[] dates = {"2016:05:01 09:00:00", "2016:05:01 12:00:00", "2016:05:01 17:00:00",
                "2016:05:02 10:00:00", "2016:05:02 15:00:00"};
        for (int i = 0; i < dates.length; i++) {
            TestPhotos.jpeg(photos, "p" + i + ".jpg", dates[i], 30.2460, 120.1450 + i * 0.001);
        }
        phone = new Phone(photos);
        phone.launch();
        assertTrue(phone.runUntil(MainActivity.class, 60000) instanceof MainActivity);
        assertTrue(AppRows.await(phone, 30000, () -> storyAlbumPhotos().size() == 5));

        UnreadableLocationReplies.unreadable = true;
        TestPhotos.jpeg(photos, "p5.jpg", "2016:05:03 11:00:00", 30.2470, 120.1460);
        phone.launch();
        assertTrue(phone.runUntil(MainActivity.class, 30000) instanceof MainActivity);
        assertTrue(AppRows.await(phone, 30000, () -> storyAlbumPhotos().contains("p5.jpg")));
    }

    private static List<String> storyAlbumPhotos() {
        return AppRows.query("select substr(p.path, length(p.path) - 5) n from AlbumDto a"
                + " join albumdto_picinfodto r on r.albumdto_id = a.id join PicInfoDto p on p.image_id = r.picinfodto_id"
                + " where a.type = 1003 order by n");
    }
}
