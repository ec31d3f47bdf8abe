/*
 * Exercises the database writers and DBActionsImpl directly under Robolectric, and checks rows
 * with AppRows.query or LitePal's writable database. The writers are tested on failing and null
 * input, and the moments page on a cutoff where it must end. The migration is tested on link rows
 * written straight into the table.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.cyroren.gallery.service.db.AlbumDbWriter;
import com.cyroren.gallery.service.db.DBActionsImpl;
import com.cyroren.gallery.service.db.PicDbWriter;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.tablemanager.Connector;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The database writers' batches, the timeline's month pages and the link table's migration. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseLayerTest {

    @Before
    public void setUp() {
        // Hands the Robolectric application to the database actions before each test.
        DBActionsImpl.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void writersEndTheirTransactionWhenARowCannotBeWritten() {
        // Each of the five writes gets a row it may be unable to bind: a picture with a null
        // country, an album with a null name, and an album with a row id but no picture list.
        PicInfoDto pic = ColumnAgreementTest.pic(301);
        pic.setCountry(null);
        AlbumDto album = album("album-3");
        album.setName(null);
        AlbumDto noPics = album("album-4");
        noPics.setId(1);
        noPics.setPics(null);
        List<Runnable> writes = Arrays.asList(
                () -> PicDbWriter.updatePics(Collections.singletonList(pic)),
                () -> PicDbWriter.insertPics(Collections.singletonList(pic)),
                () -> AlbumDbWriter.updateAlbums(Collections.singletonList(album)),
                () -> AlbumDbWriter.insertAlbums(Collections.singletonList(album)),
                () -> AlbumDbWriter.updateAlbumPics(Collections.singletonList(noPics)));
        SQLiteDatabase db = Connector.getWritableDatabase();
        for (int i = 0; i < writes.size(); i++) {
            try {
                writes.get(i).run();
            } catch (RuntimeException expected) {
                // the row cannot be bound; the batch must still be closed
            }
            // Checked after every write, whether it threw or not, so a writer that opened a
            // transaction must end it on both paths.
            assertFalse("write " + i + " left its transaction open", db.inTransaction());
        }
    }

    @Test
    public void albumWritersSkipNullEntries() {
        PicInfoDto pic = ColumnAgreementTest.pic(401);
        PicDbWriter.insertPics(Collections.singletonList(pic));
        AlbumDto album = album("album-5");
        album.setPics(new ArrayList<>(Collections.singletonList(pic)));
        // A null placed ahead of the real album must be passed over by both writers, and the join
        // then finds one link holding media id 401.
        AlbumDbWriter.insertAlbums(Arrays.asList(null, album));
        AlbumDbWriter.updateAlbumPics(Arrays.asList(null, album));
        assertEquals("[album-5|401]", AppRows.query("select a.albumid, r.picinfodto_id from albumdto a"
                + " join albumdto_picinfodto r on r.albumdto_id = a.id").toString());
    }

    @Test
    public void olderMomentsPageEndsWhenNoOlderMonthHoldsMore() throws Exception {
        // One day is 86,400,000 ms. The six moments sit on consecutive days from may2, and the
        // cutoff of may2 plus 18 days falls in their month, so only the earlier moment counts as
        // older.
        long day = 24 * 3600 * 1000L;
        long may2 = 1462190400000L; // 2016-05-02 12:00 UTC
        for (int i = 0; i < 6; i++) {
            AlbumDto moment = album("moment-" + i);
            moment.setType(1001);
            moment.setStart_time(may2 + i * day);
            DBActionsImpl.getInstance().saveAlbum(moment);
        }
        AlbumDto march = album("moment-march");
        march.setType(1001);
        march.setStart_time(1458043200000L); // 2016-03-15 12:00 UTC
        DBActionsImpl.getInstance().saveAlbum(march);

        // The page runs in a FutureTask on a daemon thread and the test waits at most 30 seconds.
        // A page that never returns therefore fails the test instead of holding up the run, and
        // the stuck thread cannot keep the JVM alive.
        FutureTask<List<AlbumDto>> page = new FutureTask<>(new Callable<List<AlbumDto>>() {
            @Override
            public List<AlbumDto> call() {
                return DBActionsImpl.getInstance().getMomentAlbumsByMonth(0, may2 + 18 * day);
            }
        });
        Thread worker = new Thread(page);
        worker.setDaemon(true);
        worker.start();
        List<AlbumDto> older = page.get(30, TimeUnit.SECONDS);
        assertEquals(1, older.size());
        assertEquals("moment-march", older.get(0).getAlbumId());
    }

    @Test
    public void migratingTheLinkTableKeepsItsLinks() {
        SQLiteDatabase db = Connector.getWritableDatabase();
        // Two links are written straight into the table before migrating, so the migration has
        // rows to carry over.
        db.execSQL("insert into albumdto_picinfodto(albumdto_id, picinfodto_id) values(?, ?)", new Object[]{1, 101});
        db.execSQL("insert into albumdto_picinfodto(albumdto_id, picinfodto_id) values(?, ?)", new Object[]{1, 102});
        DBActionsImpl.getInstance().migrateAlbumPicTable();
        // The old table must remain under its renamed name, and the new table must still hold both
        // links.
        assertEquals("[1]", AppRows.query("select count(*) from sqlite_master where name = ?",
                "_albumdto_picinfodto_old_20160309").toString());
        assertEquals("[1|101, 1|102]", AppRows.query("select albumdto_id, picinfodto_id from albumdto_picinfodto"
                + " order by picinfodto_id").toString());
    }

    private static AlbumDto album(String albumId) {
        // Starts with an empty picture list so that writers which walk the pictures have a list;
        // tests that need a null set it themselves.
        AlbumDto album = new AlbumDto();
        album.setAlbumId(albumId);
        album.setPics(new ArrayList<>());
        return album;
    }
}
