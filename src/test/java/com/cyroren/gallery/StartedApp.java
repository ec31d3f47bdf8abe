/*
 * Base for tests that drive the whole app. A startApp variant fills a temporary folder with photos
 * and runs a Phone until the main screen appears, keeping phone and main for the other helpers.
 * Those helpers tap tabs, title bars and album cards, read toasts and on-screen text, query the
 * app's database through AppRows, and fetch the user's shares over HTTP. ApiStandIn is started
 * once per test class before any app runs.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.activity.BaseActivityWithTitleBar;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.activity.ShareListActivity;
import com.cyroren.gallery.host.ApiStandIn;
import com.cyroren.gallery.host.Phone;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.utils.GalleryConstants;
import com.cyroren.gallery.widget.PullToZoomListView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app started from the launcher up to its main screen (on three photos unless given others), and what tests read of it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {

    /**
     * Each test gets a new folder that is deleted afterwards, so photos and written files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startApi() {
        ApiStandIn.start();
    }

    /**
     * Both stay null until startApp runs, so every helper that uses them must be called after it.
     */
    Phone phone;
    MainActivity main;

    void startApp() throws Exception {
        File photos = tmp.newFolder("photos");
        for (int i = 0; i < 3; i++) {
            // Writes p0 to p2 at 10:00, 11:00 and 12:00 on 1 May 2016, all at one position.
            TestPhotos.jpeg(photos, "p" + i + ".jpg", "2016:05:01 1" + i + ":00:00", 30.2460, 120.1450);
        }
        startApp(photos);
    }

    /** Launches the app on the folder's photos up to its main screen. */
    void startApp(File photos) throws Exception {
        phone = new Phone(photos);
        phone.launch();
        // Waits up to 60 s for a MainActivity to come up.
        main = (MainActivity) phone.runUntil(MainActivity.class, 60000);
    }

    /** Launches the app on five Hangzhou photos of 1-2 May 2016 (p0-p4), waits for their story album, and returns their folder. */
    File startOnFiveHomePhotos() throws Exception {
        File photos = tmp.newFolder("photos");
        String[] dates = {"2016:05:01 09:00:00", "2016:05:01 12:00:00", "2016:05:01 17:00:00",
                "2016:05:02 10:00:00", "2016:05:02 15:00:00"};
        for (int i = 0; i < dates.length; i++) {
            // Each photo sits 0.001 degrees further east, and the times span two days.
            TestPhotos.jpeg(photos, "p" + i + ".jpg", dates[i], 30.2460, 120.1450 + i * 0.001);
        }
        startApp(photos);
        assertTrue(AppRows.await(phone, 30000, () -> storyAlbumPhotos().size() == 5));
        return photos;
    }

    /** File names of the story album's photos in the database, in name order. */
    static List<String> storyAlbumPhotos() {
        // SQLite's substr counts from 1, so starting at length - 5 keeps the last six characters:
        // a path ending "/p3.jpg" gives "p3.jpg".
        return AppRows.query("select substr(p.path, length(p.path) - 5) n from AlbumDto a"
                + " join albumdto_picinfodto r on r.albumdto_id = a.id join PicInfoDto p on p.image_id = r.picinfodto_id"
                + " where a.type = 1003 order by n");
    }

    /** Picks the first row's three photos on the all-photos tab, confirms, and returns the new album's screen. */
    SecAlbumDetailActivity createFromFirstRow() throws Exception {
        tab(2);
        // The first row's views exist only once the tab has filled, so the test polls for
        // iv_pic_one.
        assertTrue(AppRows.await(phone, 10000, () -> main.findViewById(R.id.iv_pic_one) != null));
        // The right button is tapped once before the three picks and once after them to confirm.
        titleBarRight(main);
        phone.run(200);
        main.findViewById(R.id.iv_pic_one).performClick();
        main.findViewById(R.id.iv_pic_two).performClick();
        main.findViewById(R.id.iv_pic_three).performClick();
        titleBarRight(main);
        SecAlbumDetailActivity album = (SecAlbumDetailActivity) phone.runUntil(SecAlbumDetailActivity.class, 10000);
        phone.run(300);
        return album;
    }

    /** Taps the albums tab's card that shows the name, and returns the album screen it opens. */
    SecAlbumDetailActivity openAlbumCard(String name) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View card = found.get(0);
        // Climbs from the first view showing the name up to its ancestor with id root, which takes
        // the click, so the name has to sit inside such a card.
        while (card.getId() != R.id.root) {
            card = (View) card.getParent();
        }
        card.performClick();
        return (SecAlbumDetailActivity) phone.runUntil(SecAlbumDetailActivity.class, 10000);
    }

    void tab(int index) {
        ((ViewGroup) main.findViewById(R.id.nv_tabs)).getChildAt(index).performClick();
    }

    /** The right-hand button of the front screen's title bar (the bar's children: left side, right side, title). */
    static void titleBarRight(BaseActivityWithTitleBar activity) {
        ((ViewGroup) activity.getTitleBar()).getChildAt(1).performClick();
    }

    /** The text of the latest toast, a plain one or the app's own (ToastUtils.showCustomToast). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A custom toast has a view holding tv_toast, while a plain one has no view and its text
        // comes from the shadow. With no toast at all getLatestToast gives null, so callers check
        // for a toast first.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** How many views under the activity's window show the text. */
    static int shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    /** The share list's rows under its header. */
    static ListView shareRows(ShareListActivity list) {
        // The fragment's first child is a PullToZoomListView, and its root list holds the rows.
        return ((PullToZoomListView) ((ViewGroup) list.findViewById(R.id.fragment)).getChildAt(0)).getPullRootView();
    }

    /** The user's shares as the stand-in holds them, newest first. */
    static List<JSONObject> shares(BaseActivity activity) throws Exception {
        // Adds last_time=0 to the URL the app builds with its common parameters, then turns the
        // reply's data.content array into JSON objects.
        String url = ShareHelper.appendCommonParams(GalleryConstants.URL_GET_SHARE_LIST, activity) + "&last_time=0";
        return JSON.parseObject(new String(get(url), StandardCharsets.UTF_8)).getJSONObject("data")
                .getJSONArray("content").toJavaList(JSONObject.class);
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body; an HTTP error status makes openStream throw instead of
            // returning.
            return in.readAllBytes();
        }
    }

    /** The share's picture as the stand-in serves it. */
    static Bitmap picture(JSONObject share) throws Exception {
        // puzzle_img holds the picture's URL, and decodeByteArray gives null if the bytes are not
        // an image.
        byte[] bytes = get(share.getString("puzzle_img"));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
