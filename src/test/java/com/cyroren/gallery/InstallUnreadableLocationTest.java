/*
 * Runs the same first start with UnreadableLocationReplies switched to unreadable answers before
 * any test runs. It checks that MainActivity still opens and that all eleven photos are stored,
 * with none marked as having a location.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.host.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** First start while the coordinate service answers with no code: the install still reaches the main screen. */
public class InstallUnreadableLocationTest extends StartedApp {

    @BeforeClass
    public static void unreadableReplies() throws Exception {
        UnreadableLocationReplies.start();
        UnreadableLocationReplies.unreadable = true;
    }

    @Test
    public void installWithoutPlacesReachesTheMainScreen() throws Exception {
        File photos = tmp.newFolder("photos");
        TestPhotos.homeAndTrip(photos);
        phone = new Phone(photos);
        phone.launch();
        assertTrue(phone.runUntil(MainActivity.class, 60000) instanceof MainActivity);
        // A count of 11 shows no photo was dropped for lack of a place, and a sum of 0 over
        // ifGetLoc shows none got one.
        assertEquals(Arrays.asList("11|0"), AppRows.query("select count(*), sum(ifGetLoc) from PicInfoDto"));
    }
}
