/*
 * Opens the settings screen through open() the same way each time, then drives two of its rows.
 * One test rates the app when nothing can take a market link. The other uses the feedback dialog,
 * whose sent message must survive the screen being finished and opened again. openFeedback reads
 * the dialog Robolectric built last, so it only works right after the click that creates it.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroren.gallery.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the Me tab opens it (SettingActivity.start with state 1001). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the settings screen as the Me tab does. */
    static SettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra(SettingActivity.EXTRA_USER_ID, "").putExtra(SettingActivity.EXTRA_STATE, 1001);
        // setup() runs create, start and resume, and idling the main looper then runs whatever the
        // screen posted while starting, so each test begins on a settled screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Opens feedback and returns its dialog's history line and message box. */
    private static View[] openFeedback(SettingActivity settings) {
        settings.findViewById(R.id.rl_feedback).performClick();
        // The dialog's custom view holds the history line at child 0 and the input box at child 1;
        // both tests depend on that order.
        ViewGroup body = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return new View[]{body.getChildAt(0), body.getChildAt(1)};
    }

    @Test
    public void rateWithNoAppStoreSaysSoAndStays() {
        SettingActivity settings = open();
        // No app on this phone answers a market link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rl_rate_our_app).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("无法打开应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackKeepsTheSentMessageAndShowsItWhenOpenedAgain() {
        SettingActivity settings = open();
        assertNotEquals(View.VISIBLE, settings.findViewById(R.id.tv_feedback_num).getVisibility());

        View[] feedback = openFeedback(settings);
        assertEquals("还没有反馈", ((TextView) feedback[0]).getText().toString());
        ((EditText) feedback[1]).setText("相册名字能改得更快些吗");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the send click posted before the screen is closed.
        ShadowLooper.idleMainLooper();

        // A later visit of the settings screen: still no unread reply, and the message is there.
        settings.finish();
        // A new activity instance has none of the old one's fields, so the history shown below can
        // only come from what the app stored.
        settings = open();
        assertNotEquals(View.VISIBLE, settings.findViewById(R.id.tv_feedback_num).getVisibility());
        assertEquals("我：相册名字能改得更快些吗", ((TextView) openFeedback(settings)[0]).getText().toString());
    }
}
