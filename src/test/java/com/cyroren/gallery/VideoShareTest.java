/*
 * Signs in through the share dialog and writes a video file of random bytes where the app keeps
 * videos. It shares that file to the share_qq choice through ShareManager, then reads the newest
 * share back to check its type, channel, uploaded bytes and picture. A second share after the
 * stored sign-in value is changed must end in the failure toast with no second ShareAction log.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.remote.ShareManager;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.LoginUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/** Video share through ShareManager from the saved file: uploaded, recorded, and its URL shared. */
public class VideoShareTest extends StartedApp {

    @Test
    public void videoShareUploadsTheSavedFileAndRecordsIt() throws Exception {
        startApp();
        tab(3);
        phone.run(500);
        main.findViewById(R.id.rl_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_wx).performClick();
        // Sign-in finishes later, so the test polls LoginUtils.
        assertTrue(AppRows.await(phone, 10000, () -> LoginUtils.isLoggedIn(main)));

        // The slideshow maker hands the saved file's path to ShareManager; the encoder can't run here, so the file is made.
        File video = new File(BaseApplication.getInstance().getVideosDir(), "share.mp4");
        video.getParentFile().mkdirs();
        byte[] bytes = new byte[200000];
        // A fixed seed makes the bytes the same on every run; the 12-byte header string then
        // overwrites their start.
        new Random(7).nextBytes(bytes);
        System.arraycopy("\0\0\0\u0018ftypmp42".getBytes(StandardCharsets.ISO_8859_1), 0, bytes, 0, 12);
        Files.write(video.toPath(), bytes);
        PicInfoDto first = GalleryCache.getInstance().getValidPics().get(0);
        new ShareManager(main).shareVideo(first, video.getPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        // The wait ends at the first ShareAction log entry, which is later checked to hold the
        // share URL.
        assertTrue(AppRows.await(phone, 20000, () -> !ShadowLog.getLogsForTag("ShareAction").isEmpty()));

        JSONObject share = shares(main).get(0);
        assertEquals(2, share.getIntValue("share_type"));
        assertEquals(104, share.getIntValue("share_channel"));
        assertArrayEquals(bytes, get(share.getString("share_url")));
        // 64 is the width of every photo TestPhotos writes.
        assertEquals(64, picture(share).getWidth());
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains(share.getString("share_url")));

        // A save the server refuses (the sign-in it holds has changed) shows the failure, and nothing more is shared.
        main.getSharedPreferences("user_auth", Context.MODE_PRIVATE).edit().putString("xkauth", "expired").commit();
        new ShareManager(main).shareVideo(first, video.getPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        assertTrue(AppRows.await(phone, 20000, () -> ShadowToast.getLatestToast() != null && "分享失败".equals(lastToast())));
        // Extra time lets any late step run, so a single log entry shows nothing more was shared.
        phone.run(1500);
        assertEquals(1, ShadowLog.getLogsForTag("ShareAction").size());
    }
}
