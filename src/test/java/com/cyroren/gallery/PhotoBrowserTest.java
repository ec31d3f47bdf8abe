/*
 * Starts the app on three photos taken on the same day, opens the photo browser from the
 * all-photos grid and follows one long path through it. Shares are observed as log lines under the
 * ShareAction tag, counted by shared(), so each share assert waits for that count to grow. The
 * puzzle share needs a login, so the test logs in, cancels one puzzle share and completes another.
 * It then reads the recorded share and checks the share list screen. The menu and share dialogs
 * are reached through DialogUtils.dialog.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.PhotoBrowserActivity;
import com.cyroren.gallery.activity.ShareListActivity;
import com.cyroren.gallery.utils.DialogUtils;
import com.cyroren.gallery.utils.LoginUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo browser, opened from the all-photos grid: the tapped photo and the next one with their date and place;
 * a photo share (and a cancelled one); a puzzle share, which asks for a login first, then after a cancel uploads the
 * thumbnail, is recorded and is listed under 我的分享.
 */
public class PhotoBrowserTest extends StartedApp {

    private static List<ShadowLog.LogItem> shared() {
        // Every line logged under ShareAction. A cancelled share adds none, which the counts below
        // rely on.
        return ShadowLog.getLogsForTag("ShareAction");
    }

    @Test
    public void browsesAndSharesPhotosAndPuzzles() throws Exception {
        File photos = tmp.newFolder("photos");
        TestPhotos.jpeg(photos, "hangzhou.jpg", "2016:05:01 10:00:00", 30.2460, 120.1450);
        TestPhotos.jpeg(photos, "ningbo.jpg", "2016:05:01 14:00:00", 29.8730, 121.5430);
        TestPhotos.jpeg(photos, "suzhou.jpg", "2016:05:01 18:00:00", 31.3240, 120.6260);
        startApp(photos);
        tab(2);
        assertTrue(AppRows.await(phone, 10000, () -> main.findViewById(R.id.iv_pic_two) != null));
        // Newest first, the pages run from Suzhou to Ningbo to Hangzhou, so tapping the second
        // image opens page 1, the 14:00 Ningbo photo.
        main.findViewById(R.id.iv_pic_two).performClick();
        PhotoBrowserActivity browser = (PhotoBrowserActivity) phone.runUntil(PhotoBrowserActivity.class, 10000);
        ViewPager pager = browser.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The place text is found once, while the shared date is found three times, once for each
        // photo.
        assertTrue(AppRows.await(phone, 10000, () -> shown(browser, "宁波市    海曙区    天一阁") == 1));
        assertEquals(3, shown(browser, "2016年05月01日"));
        pager.setCurrentItem(2);
        assertTrue(AppRows.await(phone, 10000, () -> shown(browser, "杭州市    西湖区    西湖") == 1));

        // A photo share goes to the chosen platform with the picture; a cancelled one goes nowhere.
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_photo).performClick();
        // Cancel in the platform dialog, then a second of running confirms that nothing was
        // logged.
        DialogUtils.dialog.findViewById(R.id.btn_share_cancel).performClick();
        phone.run(1000);
        assertEquals(0, shared().size());
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_photo).performClick();
        DialogUtils.dialog.findViewById(R.id.share_wx_circle).performClick();
        assertTrue(AppRows.await(phone, 10000, () -> shared().size() == 1));
        // A photo share logs a null title and carries the picture.
        assertEquals("share to WEIXIN_CIRCLE: null  with an image", shared().get(0).msg);

        // Logged out, the puzzle share asks for a login first.
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_as_puzzle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
        // Taps the QQ login in the dialog the puzzle share opened, then waits until LoginUtils
        // reports the login.
        assertTrue(AppRows.await(phone, 10000, () -> LoginUtils.isLoggedIn(browser)));

        // Cancelled once, then shared to WeChat.
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_as_puzzle).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_cancel).performClick();
        // Gives the cancelled puzzle's work 1.5 seconds to settle before the next share. The final
        // row count shows that its upload still happens.
        phone.run(1500);
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_as_puzzle).performClick();
        DialogUtils.dialog.findViewById(R.id.share_wx).performClick();
        assertTrue(AppRows.await(phone, 20000, () -> shared().size() == 2));

        // shares returns the recorded shares newest first, so index 0 is the WeChat puzzle share:
        // type 3 on channel 105.
        JSONObject share = shares(browser).get(0);
        assertEquals(3, share.getIntValue("share_type"));
        assertEquals(105, share.getIntValue("share_channel"));
        assertEquals("share to WEIXIN: " + share.getString("share_title") + " " + share.getString("share_url") + " with an image",
                shared().get(1).msg);
        // The uploaded thumbnail must be 64 pixels wide.
        assertEquals(64, picture(share).getWidth());

        // Me -> 我的分享, under its title, lists it, newest first, with its picture from the stand-in.
        browser.finish();
        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        tab(3);
        phone.run(500);
        main.findViewById(R.id.rl_share).performClick();
        ShareListActivity list = (ShareListActivity) phone.runUntil(ShareListActivity.class, 10000);
        ArrayList<View> title = new ArrayList<>();
        // The share list's title bar must hold the text 分享记录 exactly once.
        list.getTitleBar().findViewsWithText(title, "分享记录", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        Uri picture = Uri.parse(share.getString("puzzle_img"));
        // Waits until Fresco holds the share's puzzle_img in its bitmap memory cache, which shows
        // the row has loaded its picture.
        assertTrue(AppRows.await(phone, 10000, () -> Fresco.getImagePipeline().isInBitmapMemoryCache(picture)));
        assertEquals(3, shareRows(list).getAdapter().getCount()); // the header, this share and the cancelled one's upload
    }
}
