/*
 * Starts once on five photos with readable replies, then sets UnreadableLocationReplies.unreadable
 * and relaunches with one more photo. It waits up to 30 seconds for that photo to appear in the
 * story album.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertTrue;

import com.cyroren.gallery.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/** A later start whose coordinate service answers with no code: the new photo still joins the story album by its day. */
public class IncrementalUnreadableLocationTest extends StartedApp {

    @BeforeClass
    public static void unreadableReplies() throws Exception {
        // UnreadableLocationReplies starts once for the class and stays readable until the flag is
        // set after the first start, so the five original photos get places normally.
        UnreadableLocationReplies.start();
    }

    @Test
    public void addedPhotoJoinsTheStoryAlbumWithoutAPlace() throws Exception {
        File photos = startOnFiveHomePhotos();

        UnreadableLocationReplies.unreadable = true;
        TestPhotos.jpeg(photos, "p5.jpg", "2016:05:03 11:00:00", 30.2470, 120.1460);
        phone.launch();
        assertTrue(phone.runUntil(MainActivity.class, 30000) instanceof MainActivity);
        assertTrue(AppRows.await(phone, 30000, () -> storyAlbumPhotos().contains("p5.jpg")));
    }
}
