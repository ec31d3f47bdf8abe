/*
 * Walks one user album through its life on an app started with five geotagged test JPEGs: create,
 * add, remove, rename and delete. Each step opens the album's card, acts through the screen's more
 * menu and leaves with back. assertAlbum then compares the database rows with the albums tab, so a
 * change that reaches only one of them fails. stored() also counts link rows whose album is gone,
 * and that count must stay 0 through the delete.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.cyroren.gallery.activity.MainActivity;
import com.cyroren.gallery.activity.PhotoSelectActivity;
import com.cyroren.gallery.activity.SecAlbumDetailActivity;
import com.cyroren.gallery.utils.DialogUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The album screen opened from a user album's card on the albums tab: its more-menu adds a photo through the picker,
 * removes one, renames the album and deletes it; after each step the album's row, its photo links and its card agree.
 */
public class AlbumScreenTest extends StartedApp {

    @Test
    public void albumScreenAddsRemovesRenamesAndDeletes() throws Exception {
        File photos = tmp.newFolder("photos");
        for (int i = 0; i < 5; i++) {
            // Same day and same coordinates, one photo per hour from 10:00 to 14:00, so they fall
            // together in the first row.
            TestPhotos.jpeg(photos, "p" + i + ".jpg", "2016:05:01 1" + i + ":00:00", 30.2460, 120.1450);
        }
        startApp(photos);

        // An album of the first row's first three photos, made on the all-photos tab.
        back(createFromFirstRow(), () -> {
            ((EditText) DialogUtils.transparentDialog.findViewById(R.id.et_title)).setText("西湖一日");
            DialogUtils.transparentDialog.findViewById(R.id.rl_ok).performClick();
        });
        assertAlbum("西湖一日", 3);

        // Add: the picker opens on all photos, the row's fourth one is picked and confirmed.
        back(openAlbumCard("西湖一日"), () -> {
            menu(R.id.btn_add_photo);
            PhotoSelectActivity picker = (PhotoSelectActivity) phone.runUntil(PhotoSelectActivity.class, 10000);
            // The picker's cells appear after loading; waiting for iv_pic_four keeps the click
            // from landing on a null view.
            assertTrue(AppRows.await(phone, 10000, () -> picker.findViewById(R.id.iv_pic_four) != null));
            picker.findViewById(R.id.iv_pic_four).performClick();
            // The title bar's right button confirms the pick.
            titleBarRight(picker);
            assertTrue(phone.runUntil(SecAlbumDetailActivity.class, 10000) instanceof SecAlbumDetailActivity);
            assertEquals("照片添加成功", lastToast());
        });
        assertAlbum("西湖一日", 4);

        // Remove: the first photo picked and the removal confirmed.
        SecAlbumDetailActivity album = openAlbumCard("西湖一日");
        back(album, () -> {
            menu(R.id.btn_remove_photo);
            ((View) album.findViewById(R.id.iv_checker).getParent()).performClick();
            titleBarRight(album);
            // Removal asks for confirmation, and btn_right confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            assertEquals("照片已移除", lastToast());
        });
        assertAlbum("西湖一日", 3);

        // Rename.
        back(openAlbumCard("西湖一日"), () -> {
            menu(R.id.btn_edit_title);
            ((EditText) DialogUtils.transparentDialog.findViewById(R.id.et_title)).setText("断桥残雪");
            DialogUtils.transparentDialog.findViewById(R.id.rl_ok).performClick();
            assertEquals("修改成功", lastToast());
        });
        assertAlbum("断桥残雪", 3);
        // The old name must no longer appear anywhere on the albums tab.
        assertEquals(0, shown(main, "西湖一日"));

        // Delete: confirmed, the screen closes onto the albums tab.
        openAlbumCard("断桥残雪");
        menu(R.id.btn_remove_album);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        assertEquals("相册已删除", lastToast());
        // The wait's result is ignored; the assertEquals below reports the mismatch if the rows
        // never settle.
        AppRows.await(phone, 5000, () -> stored().equals(Arrays.asList("0")));
        // Only the orphan-link count is left: no user album remains, and its photo links are gone
        // with it.
        assertEquals(Arrays.asList("0"), stored());
        assertEquals(0, shown(main, "断桥残雪"));
    }

    interface Step {
        void run() throws Exception;
    }

    /** Does the step on the album screen, then leaves it with the title bar's back button for the albums tab. */
    private void back(SecAlbumDetailActivity album, Step step) throws Exception {
        // Lets the screen load before the step touches it.
        phone.run(300);
        step.run();
        phone.run(300);
        // The title bar's first child is taken as its back button.
        album.getTitleBar().getChildAt(0).performClick();
        assertTrue(phone.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        phone.run(300);
    }

    /** Taps the album screen's more button, then the menu item. */
    private void menu(int item) throws Exception {
        // phone.front() must be the album screen, so menu works only while that screen is on top.
        titleBarRight((SecAlbumDetailActivity) phone.front());
        // DialogUtils.dialog holds the menu just opened.
        DialogUtils.dialog.findViewById(item).performClick();
        phone.run(200);
    }

    /** The stored album (name, count, linked photos) and its card on the albums tab agree. */
    private void assertAlbum(String name, int count) throws Exception {
        // Example for 西湖一日 with 4 photos: ["西湖一日|4|4", "0"], meaning the name, stored pic_cnt and
        // counted links, then zero orphaned links.
        List<String> expected = Arrays.asList(name + "|" + count + "|" + count, "0");
        AppRows.await(phone, 5000, () -> stored().equals(expected));
        assertEquals(expected, stored());
        assertEquals(1, shown(main, name));
        // count + "张" matches the card's photo count text, such as 3张; exactly one match means
        // exactly one card.
        assertEquals(1, shown(main, count + "张"));
    }

    /** The user album's name, stored count and linked photos, then the count of links left without an album. */
    private static List<String> stored() {
        // Left joins keep an album with no linked photos as a row with count 0, so the stored
        // pic_cnt can always be compared with the real link count.
        List<String> rows = AppRows.query("select a.name, a.pic_cnt, count(p.image_id) from AlbumDto a"
                + " left join albumdto_picinfodto r on r.albumdto_id = a.id left join PicInfoDto p on p.image_id = r.picinfodto_id"
                + " where a.type = 1004 group by a.id");
        // A link whose albumdto_id matches no album row is an orphan; a delete must leave none.
        rows.addAll(AppRows.query("select count(*) from albumdto_picinfodto r left join AlbumDto a on a.id = r.albumdto_id"
                + " where a.id is null"));
        return rows;
    }
}
