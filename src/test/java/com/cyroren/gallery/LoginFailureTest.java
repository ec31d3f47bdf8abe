/*
 * Checks two login paths while no server answers. A failed login must close the waiting dialog and
 * show the 登录失败 toast, and a waiting dialog's timeout must not close a dialog opened after it. The
 * main looper is run by hand throughout, since Robolectric holds posted work until the looper is
 * idled.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.cyroren.gallery.activity.SettingActivity;
import com.cyroren.gallery.host.ApiStandIn;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.DialogUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Logging in while the server cannot be reached, and the waiting dialog that a login shows. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

    /** The server's address is known to the app, but nothing answers there. */
    @BeforeClass
    public static void serverDown() {
        // Starting and at once stopping ApiStandIn leaves the app pointed at an address where
        // nothing listens, so every request fails.
        ApiStandIn.start().stop();
    }

    @Test
    public void failedLoginHidesTheWaitingDialogAndSaysSo() throws Exception {
        SettingActivity settings = SettingsTest.open();
        // As the start screen does, before anything reaches the server.
        AlbumManager.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        settings.showLoginDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_wx).performClick();
        // Polls up to 100 times, 50 ms apart (about five seconds), and idles the main looper each
        // time so the work posted back after the failure gets to run.
        for (int i = 0; i < 100 && (ShadowToast.getLatestToast() == null || !"登录失败".equals(StartedApp.lastToast())); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("登录失败", StartedApp.lastToast());
        assertFalse(DialogUtils.transparentDialog.isShowing());
    }

    @Test
    public void waitingDialogsTimeoutLeavesALaterDialogOpen() {
        SettingActivity settings = SettingsTest.open();
        DialogUtils.showWaitingDialog(settings);
        ShadowLooper.idleMainLooper();
        // The second dialog replaces DialogUtils.transparentDialog. Eight idle seconds let any
        // timeout posted by the first call fire if it is due by then, and the later dialog must
        // still be showing.
        DialogUtils.showCenterDialogWithDim(new TextView(settings), settings, null, -1, 0, false, 0.0f);
        Dialog later = DialogUtils.transparentDialog;
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(later.isShowing());
    }
}
