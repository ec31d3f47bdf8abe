/*
 * Sets up the photo picker through a full Robolectric lifecycle and clears one flag on its list
 * fragment. It then recreates the activity and checks that the rebuilt fragment brought the flag
 * back instead of starting fresh.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertFalse;

import android.app.Fragment;

import com.cyroren.gallery.activity.PhotoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The photo picker screen taken down and made again by the system, as on a rotation. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectRecreateTest {

    @Test
    public void recreatedPickerKeepsItsRestoredList() {
        ActivityController<PhotoSelectActivity> controller = Robolectric.buildActivity(PhotoSelectActivity.class).setup();
        Fragment list = controller.get().getFragmentManager().findFragmentById(R.id.fragment);
        // State the list keeps in the saved bundle.
        list.setUserVisibleHint(false);
        // recreate() saves instance state, destroys this activity and builds a new one from the
        // bundle, so the fragment is looked up again on the new activity.
        controller.recreate();
        assertFalse(controller.get().getFragmentManager().findFragmentById(R.id.fragment).getUserVisibleHint());
    }
}
