package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cyroren.gallery.activity.PhotoBrowserActivity;
import com.cyroren.gallery.activity.ShareListActivity;
import com.cyroren.gallery.utils.DialogUtils;
import com.cyroren.gallery.utils.LoginUtils;
import com.cyroren.gallery.widget.PullToZoomListView;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/** Puzzle share from the photo browser: login first, a cancel, then the thumbnail is uploaded, recorded and listed. */
public class PuzzleShareTest extends StartedApp {

    @Test
    public void puzzleShareAfterLoginAndACancelUploadsThumbnailAndIsListed() throws Exception {
        startApp();
        tab(2);
        assertTrue(AppRows.await(phone, 10000, () -> main.findViewById(R.id.iv_pic_one) != null));
        main.findViewById(R.id.iv_pic_one).performClick();
        PhotoBrowserActivity browser = (PhotoBrowserActivity) phone.runUntil(PhotoBrowserActivity.class, 10000);

        // Logged out, the puzzle share asks for a login first.
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_as_puzzle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
        assertTrue(AppRows.await(phone, 10000, () -> LoginUtils.isLoggedIn(browser)));

        // Cancelled once, then shared to WeChat.
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_as_puzzle).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_cancel).performClick();
        phone.run(1500);
        browser.findViewById(R.id.iv_btn_more).performClick();
        DialogUtils.dialog.findViewById(R.id.btn_share_as_puzzle).performClick();
        DialogUtils.dialog.findViewById(R.id.share_wx).performClick();
        assertTrue(AppRows.await(phone, 20000, () -> !ShadowLog.getLogsForTag("ShareAction").isEmpty()));

        JSONObject share = shares(browser).get(0);
        assertEquals(3, share.getIntValue("share_type"));
        assertEquals(105, share.getIntValue("share_channel"));
        assertEquals("share to WEIXIN: " + share.getString("share_title") + " " + share.getString("share_url") + " with an image",
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);
        assertEquals(64, picture(share).getWidth());

        // Me -> 我的分享, under its title, lists it, newest first, with its picture from the stand-in.
        browser.finish();
        phone.run(200);
        tab(3);
        phone.run(500);
        main.findViewById(R.id.rl_share).performClick();
        ShareListActivity list = (ShareListActivity) phone.runUntil(ShareListActivity.class, 10000);
        ArrayList<View> title = new ArrayList<>();
        list.getTitleBar().findViewsWithText(title, "分享记录", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        Uri picture = Uri.parse(share.getString("puzzle_img"));
        assertTrue(AppRows.await(phone, 10000, () -> Fresco.getImagePipeline().isInBitmapMemoryCache(picture)));
        ListView rows = ((PullToZoomListView) ((ViewGroup) list.findViewById(R.id.fragment)).getChildAt(0)).getPullRootView();
        assertEquals(3, rows.getAdapter().getCount()); // the header, this share and the cancelled one's upload
    }
}
