package com.cyroren.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroren.gallery.activity.BaseActivity;
import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.host.ApiStandIn;
import com.cyroren.gallery.host.Phone;
import com.cyroren.gallery.remote.ShareHelper;
import com.cyroren.gallery.utils.GalleryConstants;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A started app on three photos, and the shares the API stand-in holds; each share test runs in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShareFlow {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startApi() {
        ApiStandIn.start();
    }

    Phone phone;
    MainActivity main;

    void startApp() throws Exception {
        File photos = tmp.newFolder("photos");
        for (int i = 0; i < 3; i++) {
            TestPhotos.jpeg(photos, "p" + i + ".jpg", "2016:05:01 1" + i + ":00:00", 30.2460, 120.1450);
        }
        phone = new Phone(photos);
        phone.launch();
        main = (MainActivity) phone.runUntil(MainActivity.class, 60000);
    }

    void tab(int index) {
        ((ViewGroup) main.findViewById(R.id.nv_tabs)).getChildAt(index).performClick();
    }

    /** The user's shares as the stand-in holds them, newest first. */
    static List<JSONObject> shares(BaseActivity activity) throws Exception {
        String url = ShareHelper.appendCommonParams(GalleryConstants.URL_GET_SHARE_LIST, activity) + "&last_time=0";
        return JSON.parseObject(new String(get(url), StandardCharsets.UTF_8)).getJSONObject("data")
                .getJSONArray("content").toJavaList(JSONObject.class);
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The share's picture as the stand-in serves it. */
    static Bitmap picture(JSONObject share) throws Exception {
        byte[] bytes = get(share.getString("puzzle_img"));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
