/*
 * Each test writes rows through PicDbWriter, AlbumDbWriter or DBActionsImpl and reads them back
 * through another DBActionsImpl reader or a raw query. A column that one side names differently
 * from the other then shows as a mismatch. Media ids run in the hundreds, so a link or count
 * holding a media id reads differently from one holding a small row id in a fresh table.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;

import com.cyroren.gallery.service.db.AlbumDbWriter;
import com.cyroren.gallery.service.db.DBActionsImpl;
import com.cyroren.gallery.service.db.PicDbWriter;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicAlbumRefDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the cache's writers put in the database is what a later start's loader and the album screens read back: the
 * picture columns, and the album/picture link, which holds the picture's media id.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnAgreementTest {

    @Before
    public void setUp() {
        // Each Robolectric test gets a new application, so the database actions are handed it
        // before any write.
        DBActionsImpl.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pictureWrittenByTheCacheIsReadBackByTheLoader() {
        PicInfoDto pic = pic(501);
        pic.setImageTime(1462093200000L);
        pic.setFileCreateTime(1797312058000L);
        pic.setWidth(64);
        pic.setHeight(48);
        pic.setLat(30.246f);
        pic.setLon(120.145f);
        // The picture is first inserted without place fields and then updated with them, so both
        // the insert and the update column lists are exercised.
        PicDbWriter.insertPics(Collections.singletonList(pic));
        pic.setIfGetLoc(1);
        pic.setCountry("中国");
        pic.setProvince("浙江省");
        pic.setCity("杭州市");
        pic.setDistrict("西湖区");
        pic.setStreet("西湖");
        PicDbWriter.updatePics(Collections.singletonList(pic));

        // Reading since 0 takes every stored picture, and the single row must match the written
        // object field by field.
        List<PicInfoDto> read = DBActionsImpl.getInstance().getReadablePicsSince(0);
        assertEquals(1, read.size());
        // describe includes getId, so the row id on the written object must equal the one read
        // back.
        assertEquals(describe(pic), describe(read.get(0)));
    }

    @Test
    public void albumLinksHoldMediaIdsForEveryWriterAndReader() {
        PicInfoDto a = pic(101);
        PicInfoDto b = pic(102);
        PicInfoDto c = pic(103);
        PicDbWriter.insertPics(Arrays.asList(a, b, c));
        AlbumDto album = new AlbumDto();
        album.setAlbumId("album-1");
        album.setType(1003);
        album.setCollect_status(2);
        album.setName("西湖·2016年5月");
        album.setPics(new ArrayList<>(Arrays.asList(a, b)));
        AlbumDbWriter.insertAlbums(Collections.singletonList(album));
        // c joins only after the insert, so the third link can come only from updateAlbumPics, and
        // the count of 3 only from updateAlbums.
        album.getPics().add(c);
        album.setPic_cnt(3);
        AlbumDbWriter.updateAlbums(Collections.singletonList(album));
        AlbumDbWriter.updateAlbumPics(Collections.singletonList(album));

        // The album is read back through getOtherAlbums, and its first result must carry the name
        // and all three media ids.
        AlbumDto read = DBActionsImpl.getInstance().getOtherAlbums(1005, 0).get(0);
        assertEquals("西湖·2016年5月 [101, 102, 103]", read.getName() + " " + mediaIds(read));
        // Removing a must leave a count of 2 and media ids 102 and 103, so the removal matches
        // links by the same id the writers stored.
        AlbumDto left = DBActionsImpl.getInstance().removePicsFromAlbum(read, Collections.singletonList(a));
        assertEquals("2 [102, 103]", left.getPic_cnt() + " " + mediaIds(left));
    }

    @Test
    public void albumActionsLinkPicturesByMediaIdOnce() {
        PicInfoDto a = pic(201);
        PicInfoDto b = pic(202);
        PicInfoDto c = pic(203);
        PicDbWriter.insertPics(Arrays.asList(a, b, c));
        AlbumDto saved = new AlbumDto();
        saved.setAlbumId("album-saved");
        saved.setPics(new ArrayList<>(Arrays.asList(a, b)));
        DBActionsImpl.getInstance().saveAlbum(saved);
        // saveAlbum must write its pictures' links, so the lookup by album id returns 201 and 202.
        assertEquals("[201, 202]", mediaIds(DBActionsImpl.getInstance().getAlbumByAlbumId("album-saved")).toString());

        AlbumDto empty = new AlbumDto();
        empty.setAlbumId("album-empty");
        // The album is saved empty and then given three pictures through updateAlbumPics. Grouping
        // its link rows, which are keyed by the saved row id, must give each media id exactly
        // once, e.g. 201|1.
        DBActionsImpl.getInstance().saveAlbum(empty);
        empty.setPics(new ArrayList<>(Arrays.asList(a, b, c)));
        DBActionsImpl.getInstance().updateAlbumPics(empty);
        assertEquals("[201|1, 202|1, 203|1]", AppRows.query("select picinfodto_id, count(*) from albumdto_picinfodto"
                + " where albumdto_id = ? group by picinfodto_id order by picinfodto_id", String.valueOf(empty.getId())).toString());
    }

    @Test
    public void albumActionsFindAlbumsByRowIdOrKey() {
        AlbumDto album = new AlbumDto();
        album.setAlbumId("album-2");
        album.setName("西湖");
        DBActionsImpl.getInstance().saveAlbum(album);
        album.setName("西湖·2016年5月");
        // Saving the same album id twice must update the one row, so the album-id lookup returns
        // the second name.
        DBActionsImpl.getInstance().saveAlbum(album);
        assertEquals("西湖·2016年5月", DBActionsImpl.getInstance().getAlbumByAlbumId("album-2").getName());
        // getId was filled in by saveAlbum, and the row-id lookup must lead back to the same album
        // id.
        assertEquals("album-2", DBActionsImpl.getInstance().getAlbumWithPics(album.getId(), 10).getAlbumId());
        // A bare PicAlbumRefDto still counts as one saved ref.
        assertEquals(1, DBActionsImpl.getInstance().savePicAlbumRefs(Collections.singletonList(new PicAlbumRefDto())));
        // deleteAlbums takes album ids, not row ids, and reports one deleted row.
        assertEquals(1, DBActionsImpl.getInstance().deleteAlbums(Collections.singletonList("album-2")));
        AlbumDto gone = new AlbumDto();
        gone.setAlbumId("album-gone");
        // An id set before saving must be kept as the row's id, so the query finds 9.
        gone.setId(9);
        DBActionsImpl.getInstance().saveAlbum(gone);
        assertEquals("[9]", AppRows.query("select id from albumdto where albumid = ?", "album-gone").toString());
    }

    @Test
    public void pictureActionsUseTheStoredPictureColumns() {
        PicInfoDto pic = pic(601);
        pic.setImageTime(1462093200000L);
        // Image time and file-create time differ, so each assertion shows which column an action
        // read. The latest-file-time query must return the second, and the first date group is
        // keyed by the first.
        pic.setFileCreateTime(1797312058000L);
        assertEquals(1, DBActionsImpl.getInstance().savePicInfos(Collections.singletonList(pic)));
        assertEquals(1797312058000L, DBActionsImpl.getInstance().getLatestFileCreateTime());
        assertEquals(1462093200000L, (long) DBActionsImpl.getInstance().groupPicsByDate(0, 10, 4002).get(0).first);
    }

    /** A picture with a media id and a camera path, as the scan stores it. */
    static PicInfoDto pic(long mediaId) {
        PicInfoDto pic = new PicInfoDto();
        pic.setImage_id(mediaId);
        pic.setPath("/sdcard/DCIM/Camera/IMG_" + mediaId + ".jpg");
        return pic;
    }

    /**
     * All fields go into one list string, so a failed comparison prints every column side by side.
     */
    private static String describe(PicInfoDto p) {
        return Arrays.asList(p.getId(), p.getImage_id(), p.getPath(), p.getImageTime(), p.getFileCreateTime(), p.getWidth(),
                p.getHeight(), p.getLat(), p.getLon(), p.getIfGetLoc(), p.getCountry(), p.getProvince(), p.getCity(),
                p.getDistrict(), p.getStreet()).toString();
    }

    private static List<Long> mediaIds(AlbumDto album) {
        List<Long> ids = new ArrayList<>();
        for (PicInfoDto pic : album.getPics()) {
            ids.add(pic.getImage_id());
        }
        // Sorted so the assertions do not depend on the order in which links come back from the
        // database.
        Collections.sort(ids);
        return ids;
    }
}
