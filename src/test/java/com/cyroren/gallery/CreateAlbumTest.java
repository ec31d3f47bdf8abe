/*
 * Uses the StartedApp helpers to reach the all-photos tab and create albums through the title bar.
 * The result is checked in the title dialog held in DialogUtils.transparentDialog, in the AlbumDto
 * table and in the names the albums tab shows.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.utils.DialogUtils;

import org.junit.Test;

import java.util.Arrays;

/**
 * Creating albums on the all-photos tab: confirming with nothing picked only tells so; three photos picked and confirmed
 * make an album, named as typed, or 我的相册 when the title is left, and the albums tab shows the name at once.
 */
public class CreateAlbumTest extends StartedApp {

    @Test
    public void newAlbumsTakeTheTypedTitleOrMyAlbum() throws Exception {
        startApp();
        tab(2);
        // Waits until the grid has laid out its first picture view, since selecting needs a row to
        // exist.
        assertTrue(AppRows.await(phone, 10000, () -> main.findViewById(R.id.iv_pic_one) != null));
        titleBarRight(main);
        phone.run(200);
        // This second press comes with nothing picked, and it must only raise the toast checked
        // next.
        titleBarRight(main);
        assertEquals("没有选择照片", lastToast());
        main.getTitleBar().getChildAt(0).performClick(); // 取消

        SecAlbumDetailActivity album = createFromFirstRow();
        ((EditText) DialogUtils.transparentDialog.findViewById(R.id.et_title)).setText("西湖一日");
        DialogUtils.transparentDialog.findViewById(R.id.rl_ok).performClick();
        phone.run(300);
        // Only rows of type 1004 are read; every album created here is stored under that type.
        assertEquals(Arrays.asList("西湖一日|3"), AppRows.query("select name, pic_cnt from AlbumDto where type = 1004"));
        assertEquals(1, shown(main, "西湖一日"));

        // Closing the album screen and running until MainActivity is on top lets the second
        // creation start from the main screen again.
        album.finish();
        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        createFromFirstRow();
        // Cancelling the title dialog still makes the album, under the default name. Ordering by
        // id puts it after the first album.
        DialogUtils.transparentDialog.findViewById(R.id.rl_cancel).performClick();
        phone.run(300);
        assertEquals(Arrays.asList("西湖一日|3", "我的相册|3"),
                AppRows.query("select name, pic_cnt from AlbumDto where type = 1004 order by id"));
        assertEquals(1, shown(main, "我的相册"));
    }
}
