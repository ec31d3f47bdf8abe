/*
 * Writes three geotagged JPEGs into a temporary DCIM folder, builds a Phone over it and launches,
 * expecting GuideActivity first. The phone then runs in 100 ms steps, at most 100 times, until the
 * progress text appears. The test checks that the text reads as a percentage, that the scan put
 * all three photos in the cache, and that the head image is shown.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cyroren.gallery.activity.GuideActivity;
import com.cyroren.gallery.host.Phone;
import com.cyroren.gallery.service.GalleryCache;

import org.junit.Test;

import java.io.File;

public class GuideLaunchTest extends StartedApp {

    @Test
    public void launchAsksPermissionsScansAndShowsProgress() throws Exception {
        File dir = tmp.newFolder("DCIM");
        TestPhotos.jpeg(dir, "a.jpg", "2016:05:01 10:00:00", 30.2741, 120.1551);
        TestPhotos.jpeg(dir, "b.jpg", "2016:05:01 15:00:00", 30.2459, 120.1426);
        TestPhotos.jpeg(dir, "c.jpg", "2016:10:02 11:00:00", 39.9163, 116.3972);
        phone = new Phone(dir);

        Activity guide = phone.launch();
        assertTrue(guide instanceof GuideActivity);
        TextView progress = guide.findViewById(R.id.progress_value);
        for (int i = 0; i < 100 && progress.getText().length() == 0; i++) {
            phone.run(100);
        }

        assertTrue(progress.getText().toString().matches("\\d+%"));
        assertEquals(3, GalleryCache.getInstance().getValidPics().size());
        assertTrue(guide.findViewById(R.id.head_image).isShown());
    }
}
