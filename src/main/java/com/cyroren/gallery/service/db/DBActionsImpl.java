/*
 * Reads and writes the gallery's SQLite tables for albums, pictures and the links between them,
 * through the database handle that LitePal's Connector hands out. Queries are plain SQL whose
 * cursors CursorMapper turns into AlbumDto and PicInfoDto lists. Album queries then attach each
 * album's pictures through getAlbumPics. Paging works by passing back the last start_time or
 * filecreatetime seen and asking for rows strictly older or newer than it. setContext has to run
 * before the first getInstance call, because building the singleton hands the stored context to
 * DeviceInfoStore and may create indexes. Batch inserts, updates and deletes run inside one
 * transaction each.
 */
package com.cyroren.gallery.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cyroren.gallery.service.deviceinfo.DeviceInfoStore;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.CityInfo;
import com.cyroren.gallery.service.dto.PicAlbumRefDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.GalleryUtils;
import com.cyroren.gallery.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * Keeps no database handle of its own: methods fetch one from Connector, or go through LitePal's
 * DataSupport, on each call.
 */
public class DBActionsImpl{
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "common";
    private static final String TAG = "DBActionsImpl";
    private static final String ALBUM_TABLE = AlbumDto.tbName;
    private static final String PIC_TABLE = PicInfoDto.tbName;
    /**
     * Link table between albums and pictures: albumdto_id holds an album's integer id and
     * picinfodto_id holds a picture's image_id, matching the join in getAlbumPics.
     */
    private static final String ALBUM_PIC_REF_TABLE = "albumdto_picinfodto";
    private static final String CITY_TABLE = CityInfo.tbName;

    /**
     * Built lazily by getInstance and then reused for the life of the process.
     */
    private static DBActionsImpl instance;

    /**
     * getInstance passes this to DeviceInfoStore when the singleton is first built, so it should
     * be set before that call.
     */
    private static Context appContext;

    /**
     * Row cap bound as the limit argument in getOtherAlbums and getTimeLineAlbums.
     */
    public static final int MAX_QUERY_LIMIT = 1000;

    /**
     * Threshold in getMomentAlbumsByMonth: up to this many earlier albums are fetched in one plain
     * query, and above it the month window widens until at least this many are found.
     */
    public static final int MIN_ROWS = 5;

    public static void setContext(Context ctx) {
        appContext = ctx;
    }

    private DBActionsImpl(Context appContext, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int dbVer) {
    }

    /**
     * Double-checked locking means only the first caller builds the instance. At that point the
     * indexes are created only if DeviceInfoStore's stored flag is unset, and the flag is set
     * right after, so later builds skip the index step.
     */
    public static DBActionsImpl getInstance() {
        if (instance == null) {
            synchronized (DBActionsImpl.class) {
                if (instance == null) {
                    instance = new DBActionsImpl(appContext, DB_NAME, null, DB_VERSION);
                    DeviceInfoStore.setContext(appContext);
                    if (!DeviceInfoStore.getInstance().hasDbIndex()) {
                        instance.createIndexes();
                        DeviceInfoStore.getInstance().setDbIndexFlag();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Called from getInstance only when DeviceInfoStore reports that no index flag has been stored
     * yet.
     */
    public void createIndexes() {
        PicInfoDto.getIndexSql();
        PicAlbumRefDto.getIndexSql();
        AlbumDto.getIndexSql();
    }

    /**
     * Joins the link table to the picture table on ref.picinfodto_id = pic.image_id, so albumId
     * must be the album's integer id, not its albumid string. Rows come back newest imagetime
     * first. The selected column names and aliases are what CursorMapper.toPicInfoList reads.
     */
    public List<PicInfoDto> getAlbumPics(int albumId, int start, int limit) {
        String sql = "select  pic.id , pic.image_id , pic.path path, imagetime , filecreatetime , thumbnailpath , width , height , ifgetloc ," +
                "  lat ,  lon ,  country , province , city ,  district , street " +
                " from " + ALBUM_PIC_REF_TABLE + " ref join " + PIC_TABLE + " pic on ref.picinfodto_id = pic.image_id " +
                " where ref.albumdto_id = ? ";
        sql += "order by imagetime desc";
        // The cursor is closed once mapped, so the returned list does not depend on it.
        Cursor c = Connector.getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(albumId)});
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        c.close();
        return rs;
    }

    /**
     * Finds the type 1001 album whose start_time equals startTime exactly, or whatever
     * CursorMapper.toAlbum gives for an empty cursor.
     */
    private AlbumDto getAlbumByStartTime(long startTime) {
        String sql = "select * from " + ALBUM_TABLE + " where type =1001 and start_time = " + startTime;
        Cursor c = Connector.getWritableDatabase().rawQuery(sql, null);
        Logger.info(TAG, "getAlbum... sql=" + sql);
        AlbumDto rs = CursorMapper.toAlbum(c, new AlbumDto());
        c.close();
        return rs;
    }

    /**
     * Returns up to MAX_QUERY_LIMIT albums with collect_status 2, newest start_time first, each
     * with its pictures attached. A newestTime of 0 asks for the first page. Any other value asks
     * for albums strictly older than it: a caller whose last page ended at start_time 1700 passes
     * 1700 and gets rows below 1700.
     */
    public List<AlbumDto> getOtherAlbums(int albumType, long newestTime) {
        Logger.info(TAG, "getOtherAlbums...album_t=" + albumType + ",createTime=" + newestTime);
        long startT = System.currentTimeMillis();
        String sql;
        String rowsLimit;
        String[] qParams;
        // The type 1005 is turned into 1001 and the condition becomes type != ?, so it selects
        // every type except 1001.
        if (albumType == AlbumDto.ENUM_ALBUM_TYPE_ALL_NOT_MOMENT) {
            albumType = AlbumDto.ENUM_ALBUM_TYPE_MOMENT;
            sql = "select * from " + ALBUM_TABLE + " where type != ? and collect_status = 2";
        } else {
            sql = "select * from " + ALBUM_TABLE + " where type = ? " + " and collect_status = 2";
        }
        // The limit goes in as a bound argument, like the type and the time.
        rowsLimit = String.valueOf(MAX_QUERY_LIMIT);
        Cursor c = null;
        String vStr;
        if (newestTime == 0) {
            sql += " order by start_time desc limit ? ";
            qParams = new String[]{String.valueOf(albumType), rowsLimit};
            c = Connector.getReadableDatabase().rawQuery(sql, qParams);
        } else {
            sql += " and start_time < ? order by start_time desc limit ? ";
            qParams = new String[]{String.valueOf(albumType), String.valueOf(newestTime), rowsLimit};
            c = Connector.getReadableDatabase().rawQuery(sql, qParams);
        }
        // Builds a comma-led argument string for the log only; for example type 1001 with the
        // default cap gives ",1001,1000".
        vStr = "";
        for (String p : qParams) {
            vStr += "," + p;
        }
        Logger.info(TAG, "getOtherAlbums sql =" + sql + ",args=" + vStr);
        List<AlbumDto> rs = CursorMapper.toAlbumList(c, new AlbumDto());
        c.close();

        // startT takes logCost's return value, and the next logCost call measures from it.
        startT = GalleryUtils.logCost("getOtherAlbums ", startT);

        // get pic for album.
        for (AlbumDto ad : rs) {
            // Runs one getAlbumPics query per album, so the cost grows with the number of albums
            // returned.
            ad.setPics(getAlbumPics(ad.getId(), 0, 10));
        }

        GalleryUtils.logCost("getOtherAlbums ref image", startT);

        return rs;
    }

    /**
     * Goes through LitePal and removes every album row whose type differs from
     * ENUM_ALBUM_TYPE_SELF. Link rows in the link table are left as they are.
     */
    public void deleteTimeoutAlbums() {
        DataSupport.deleteAll(AlbumDto.class, "type!=?", String.valueOf(AlbumDto.ENUM_ALBUM_TYPE_SELF));
    }

    public List<AlbumDto> getFinishedAlbums() {
        // Selects every album that is not type 1001 and has status 2, with no row cap, newest
        // first.
        String sql = "select * from " + ALBUM_TABLE + " where type !=1001 and status = 2 order by start_time desc";
        Cursor c = Connector.getWritableDatabase().rawQuery(sql, null);
        List<AlbumDto> rs = CursorMapper.toAlbumList(c, new AlbumDto());
        // ref pic.
        for (AlbumDto ad : rs) {
            // Each album is given all its linked pictures.
            ad.setPics(getAlbumPics(ad.getId(), 0, -1));
        }
        c.close();
        return rs;
    }

    /**
     * Pages type 1001 albums of the given status in the same way as getOtherAlbums. A newestTime
     * of 0 gives the newest rows; otherwise only start_time values strictly below it are returned,
     * up to MAX_QUERY_LIMIT. No collect_status filter applies.
     */
    public List<AlbumDto> getTimeLineAlbums(int status, long newestTime) {
        long startT = System.currentTimeMillis();
        String sql = "select * from " + ALBUM_TABLE + " where status = ? and type = 1001";
        Cursor c = null;
        String[] qParams;
        String vStr;
        if (newestTime == 0) {
            sql += " order by start_time desc limit ?";
            qParams = new String[]{String.valueOf(status), String.valueOf(MAX_QUERY_LIMIT)};
            c = Connector.getWritableDatabase().rawQuery(sql, qParams);
        } else {
            sql += " and start_time < ? order by start_time desc limit ? ";
            qParams = new String[]{String.valueOf(status), String.valueOf(newestTime), String.valueOf(MAX_QUERY_LIMIT)};
            c = Connector.getWritableDatabase().rawQuery(sql, qParams);
        }
        vStr = "";
        for (String p : qParams) {
            vStr += "," + p;
        }
        Logger.info(TAG, "getTimeLineAlbums sql =" + sql + ",args=" + vStr);
        List<AlbumDto> rs = CursorMapper.toAlbumList(c, new AlbumDto());
        c.close();

        startT = GalleryUtils.logCost("getTimeLineAlbums ", startT);
        // ref pic.
        for (AlbumDto ad : rs) {
            ad.setPics(getAlbumPics(ad.getId(), 0, 10));
        }

        GalleryUtils.logCost("getTimeLineAlbums ref pic", startT);

        return rs;
    }

    /**
     * Pages type 1001 albums of one status by whole local calendar months, going back in time.
     * With startTime 0, the newest start_time is used and its own month is included, because
     * queryLast adds '+1 months' to the upper bound. Otherwise the upper bound is the first
     * instant of startTime's month. Example without queryLast and startTime in mid-March: pass 0
     * covers [March 1, March 1), which is empty, pass 1 covers [Feb 1, March 1), and so on.
     */
    public List<AlbumDto> getMomentAlbumsByMonth(int status, long startTime) {
        Logger.info(TAG, "getMomentAlbumsByMonth...hide_type=" + status + ",start_time=" + startTime);
        List<AlbumDto> albumDtos = new ArrayList<>();
        // get latest item if start_time = 0.
        boolean queryLast = false;
        if (startTime == 0) {
            queryLast = true;
            // getLastStartTime gives 0 when no album matches, and the check below then returns the
            // empty list.
            startTime = getLastStartTime(status);
            Logger.info(TAG, "getMomentAlbumsByMonth..1.start_time=" + startTime);
            if (startTime == 0) return albumDtos;
        }
        // get count.
        int tmpCnt = countAlbumsBefore(status, startTime);
        Logger.info(TAG, "getMomentAlbumsByMonth..2.tmpCnt=" + tmpCnt);
        if (tmpCnt == 0) return albumDtos;
        Cursor c = null;
        // With at most MIN_ROWS older albums, for example 3, all of them are fetched at once with
        // no month bounds.
        if (tmpCnt <= MIN_ROWS) {
            String sql = "select * from " + ALBUM_TABLE + " where type = 1001 and status =" + status + " and start_time < " + startTime + " order by start_time desc ";
            Logger.info(TAG, "getMomentAlbumsByMonth..3.sql=" + sql);
            c = Connector.getWritableDatabase().rawQuery(sql, null);
        } else {
            // widen the range one month at a time until enough albums are found, or until the window
            // holds every album before its end (startTime's own month lies outside it unless
            // queryLast)
            Cursor r = Connector.getWritableDatabase().rawQuery("select count(*) from " + ALBUM_TABLE + " where type = 1001 and status = ?" +
                    " and datetime(start_time/1000,'unixepoch','localtime') < datetime(?,'unixepoch','localtime','start of month'" + (queryLast ? ",'+1 months'" : "") + ")",
                    new String[]{String.valueOf(status), String.valueOf(startTime / 1000)});
            // reachable is the number of albums below the window's upper bound. The loop stops
            // once the window holds that many, so with reachable 3 it ends when the count reaches
            // 3 instead of widening forever toward MIN_ROWS.
            int reachable = r.moveToFirst() ? r.getInt(0) : 0;
            r.close();
            int months = 0;
            String sql;
            do {
                String datePrefix = "";
                if (queryLast) datePrefix = " ,'+1 months' ";
                // start_time is in milliseconds and is divided by 1000 for SQLite's 'unixepoch'.
                // Both sides are turned into local time, so month edges follow the device's time
                // zone.
                sql = "select * from " + ALBUM_TABLE + " where type = 1001 and status = " + status +
                        " and datetime(start_time/1000,'unixepoch','localtime') >= " +
                        "datetime('" + startTime / 1000 + "','unixepoch','localtime','start of month' ,'-" + months + " months') " +
                        "and datetime(start_time/1000,'unixepoch','localtime') < " +
                        "datetime('" + startTime / 1000 + "','unixepoch','localtime','start of month'" + datePrefix + " ) order by start_time desc ";
                c = Connector.getWritableDatabase().rawQuery(sql, null);
                Logger.info(TAG, "getMomentAlbumsByMonth..4 cnt=" + c.getCount() + " sql=" + sql);
                months++;
            } while (c.getCount() < MIN_ROWS && c.getCount() < reachable);
            Logger.info(TAG, "getMomentAlbumsByMonth..5.sql=" + sql);
        }
        // Whichever branch ran, c holds the final result set, which is mapped here and closed
        // after the pictures are attached.
        albumDtos = CursorMapper.toAlbumList(c, new AlbumDto());
        // ref pic.
        for (AlbumDto ad : albumDtos) {
            ad.setPics(getAlbumPics(ad.getId(), 0, 10));
        }
        c.close();
        Logger.info(TAG, "getMomentAlbumsByMonth...rs=" + albumDtos.size());
        return albumDtos;
    }

    /**
     * The count query always yields one row. The loop reads its cnt column, and cnt stays 0 if no
     * row is read.
     */
    public int countAlbumsBefore(int status, long startTime) {
        int cnt = 0;
        String sql = "select count(*) cnt from " + ALBUM_TABLE + " where type = 1001 and status = " + status + " and start_time < " + startTime;
        Cursor c = Connector.getWritableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            cnt = c.getInt(c.getColumnIndex("cnt"));
        }
        c.close();
        return cnt;
    }

    /**
     * max() over no rows yields a single NULL, which is read here as 0, so 0 stands for "no such
     * album".
     */
    public long getLastStartTime(int status) {
        String sql = "select max(start_time) last_time from " + ALBUM_TABLE + " where status =" + status + " and type = 1001";
        Cursor c = Connector.getWritableDatabase().rawQuery(sql, null);
        long lastTime = 0;
        while (c.moveToNext()) {
            lastTime = c.getLong(c.getColumnIndex("last_time"));
        }
        c.close();
        return lastTime;
    }

    /**
     * Matches the string albumid column, not the integer id. The album's pictures are then loaded
     * through its integer id, and pic_cnt is set from the number of linked pictures found,
     * replacing the stored count in the returned DTO.
     */
    public AlbumDto getAlbumByAlbumId(String albumId) {
        String[] qParams = {albumId};
        Cursor c = Connector.getWritableDatabase().query(ALBUM_TABLE,null,"albumid = ?",qParams,null,null,null);
        AlbumDto rs = CursorMapper.toAlbum(c, new AlbumDto());
        // An albumId with no stored row gives null, as saveAlbum expects.
        if (rs == null) {
            c.close();
            return null;
        }
        List<PicInfoDto> pics = getAlbumPics(rs.getId(), 0, 0);
        rs.setPics(pics);
        rs.setPic_cnt(pics.size());
        c.close();
        return rs;
    }

    /**
     * Every album is passed to saveAlbum and counted, so the result equals the list's size.
     */
    public int saveAlbums(List<AlbumDto> datas) {
        Logger.info(TAG, "saveAlbums... datas=" + datas);
        int rs = 0;
        for (AlbumDto ad : datas) {
            saveAlbum(ad);
            rs++;
        }
        return rs;
    }

    /**
     * Updates only when the DTO already has a positive id and a row with its albumid exists. The
     * update then targets the row by integer id. Otherwise it inserts a new row, stores the new
     * row id back into the DTO and writes link rows for the DTO's pictures. The update path leaves
     * link rows unchanged; updateAlbumPics adds missing ones.
     */
    public long saveAlbum(AlbumDto dto) {
        Logger.info(TAG, "saveAlbum... dto=" + dto);
        AlbumDto existDto = null;
        if (dto.getId() > 0) {
            existDto = getAlbumByAlbumId(dto.getAlbumId());
        }
        ContentValues datas = toAlbumValues(dto);
        long rs = 0;
        if (existDto != null) {
            Logger.info(TAG, "saveAlbum...update, album_id=" + dto.getAlbumId());
            // albumid and status are dropped so an update never rewrites the album's key or its
            // status; updateAlbumStatus changes status separately.
            datas.remove("albumid");
            datas.remove("status");
            Connector.getWritableDatabase().update(ALBUM_TABLE, datas, "id=?", new String[]{String.valueOf(dto.getId())});
        } else {
            Logger.info(TAG, "saveAlbum...insert, album_id=" + dto.getAlbumId());
            rs = Connector.getWritableDatabase().insert(ALBUM_TABLE, null, datas);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the DTO with
            // id -1.
            dto.setId((int) rs);
            if (dto.getPics() != null && dto.getPics().size() > 0){
                insertAlbumPicRefs((int) rs,dto.getPics());
            }
        }
        return 1;
    }

    /**
     * id is put in only when it is positive, so inserting a new album lets SQLite assign its id.
     * The keys must match the album table's column names.
     */
    private ContentValues toAlbumValues(AlbumDto dto){
        ContentValues datas = new ContentValues();
        if (dto.getId() > 0) {
            datas.put("id", dto.getId());
        }
        datas.put("albumid", dto.getAlbumId());
        datas.put("name", dto.getName());
        datas.put("type", dto.getType());
        datas.put("status", dto.getStatus());
        datas.put("collect_status", dto.getCollect_status());
        datas.put("template_id", dto.getTemplate_id());
        datas.put("start_time", dto.getStart_time());
        datas.put("end_time", dto.getEnd_time());
        datas.put("pic_cnt", dto.getPic_cnt());
        datas.put("address", dto.getAddress());
        datas.put("time_str", dto.getTime_str());
        datas.put("create_time", dto.getCreate_time());
        datas.put("modify_time", dto.getModify_time());
        return datas;
    }

    /**
     * Builds three sample albums whose ids and times come from the current clock, saves them, and
     * logs the type 1001 albums with status 0.
     */
    private void insertTestData() {
        Logger.info(TAG, "insertTestData....");
        List<AlbumDto> datas = new ArrayList<>();
        int cnt = 0;
        while (cnt < 3) {
            cnt++;
            AlbumDto dto = new AlbumDto();
            dto.setAlbumId("" + System.currentTimeMillis());
            dto.setName("testName:" + dto.getAlbumId());
            dto.setCreate_time(System.currentTimeMillis());
            dto.setModify_time(System.currentTimeMillis());
            dto.setStart_time(System.currentTimeMillis() - 1000);
            dto.setEnd_time(System.currentTimeMillis());
            datas.add(dto);
        }
        saveAlbums(datas);
        Logger.info(TAG, "insertTestData... list=" + getTimeLineAlbums(0, 0));
    }

    /**
     * Inserts every picture inside one transaction and counts only the inserts that return a
     * positive row id; insert returns -1 when a row is rejected.
     */
    public int savePicInfos(List<PicInfoDto> datas) {
        Logger.info(TAG, "savePicInfos....datas=" + datas);
        int rs = 0;
        SQLiteDatabase db = Connector.getWritableDatabase();
        db.beginTransaction();
        for (PicInfoDto dto : datas) {
            ContentValues c = toPicInfoValues(dto);
            // flag is written only on insert, so updatePicInfos never changes a stored flag.
            c.put("flag",dto.getFlag());
            long tmpRs = db.insert(PIC_TABLE, null, c);
            if (tmpRs > 0) rs++;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return rs;
    }

    /**
     * A null list returns 0 without opening a transaction. Rows are matched by image_id, and the
     * result adds up the rows each update touched.
     */
    public int updatePicInfos(List<PicInfoDto> datas) {
        long startT = System.currentTimeMillis();
        SQLiteDatabase db = Connector.getWritableDatabase();
        int updCnt = 0;
        if (datas != null) {
            db.beginTransaction();
            for (PicInfoDto dto : datas) {
                ContentValues c = toPicInfoValues(dto);
                // image_id serves as the match key, so it is removed from the new values.
                c.remove("image_id");
                updCnt += db.update(PIC_TABLE, c, "image_id = ?", new String[]{String.valueOf(dto.getImage_id())});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            GalleryUtils.logCost(" updatePicInfo cnt=" + updCnt, startT);
        }
        return updCnt;
    }

    /**
     * Shared by insert and update; the keys are the picture table's column names.
     */
    private ContentValues toPicInfoValues(PicInfoDto dto){
        ContentValues c = new ContentValues();
        c.put("image_id", dto.getImage_id());
        c.put("path", dto.getPath());
        c.put("thumbnailpath", dto.getThumbNailPath());
        c.put("width", dto.getWidth());
        c.put("height", dto.getHeight());
        c.put("imagetime", dto.getImageTime());
        c.put("filecreatetime", dto.getFileCreateTime());
        c.put("lat", dto.getLat());
        c.put("lon", dto.getLon());
        c.put("ifgetloc", dto.getIfGetLoc());
        c.put("country", dto.getCountry());
        c.put("province", dto.getProvince());
        c.put("city", dto.getCity());
        c.put("district", dto.getDistrict());
        c.put("street", dto.getStreet());
        return c;
    }

    public long getLatestFileCreateTime() {
        SQLiteDatabase db = Connector.getWritableDatabase();
        // Sorting descending makes the first row the newest filecreatetime. An empty table gives
        // 0.
        Cursor c = db.query(PIC_TABLE,new String[]{"filecreatetime"},null,null,null,null," filecreatetime desc");
        long rs = 0;
        if(c.moveToNext()){
            rs = c.getLong(c.getColumnIndex("filecreatetime"));
        }
        c.close();
        return rs;
    }

    /**
     * Inserts link rows in one transaction and counts those that succeed. Once
     * migrateAlbumPicTable has given the table a primary key on both columns, a repeated album and
     * picture pair is rejected and not counted.
     */
    public int savePicAlbumRefs(List<PicAlbumRefDto> datas) {
        Logger.info(TAG, "savePicRefs....datas=" + datas);
        SQLiteDatabase db = Connector.getWritableDatabase();
        db.beginTransaction();
        int rs = 0;
        for (PicAlbumRefDto dto : datas) {
            ContentValues refs = new ContentValues();
            refs.put("albumdto_id",dto.getAlbumId());
            refs.put("picinfodto_id",dto.getImageId());
            long tmpRs = db.insert(ALBUM_PIC_REF_TABLE,null,refs);
            if (tmpRs > 0) {
                rs ++;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return rs;
    }

    /**
     * Deletes every link row of the album with this integer id and returns how many were removed.
     */
    public int deleteAlbumPicRefs(int albumId) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        return db.delete(ALBUM_PIC_REF_TABLE, " albumdto_id = ?", new String[]{String.valueOf(albumId)});
    }

    /**
     * A null selection returns null and changes nothing. Otherwise each selected picture's link
     * row is deleted. When the selection is as large as album.getPics(), the album row is deleted
     * too and null is returned. Otherwise pic_cnt becomes the remaining count, for example 10
     * minus 3 gives 7, it is saved through LitePal, and the album is reloaded.
     */
    public AlbumDto removePicsFromAlbum(AlbumDto album, List<PicInfoDto> selectedPics) {
        AlbumDto albumDto = null;
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (selectedPics == null) {
            return null;
        }
        String albumIdStr = String.valueOf(album.getId());
        for (PicInfoDto pi : selectedPics) {
            db.delete(ALBUM_PIC_REF_TABLE, "albumdto_id = ? and picinfodto_id = ? ", new String[]{albumIdStr, String.valueOf(pi.getImage_id())});
        }
        if (selectedPics.size() == album.getPics().size()) {
            db.delete(ALBUM_TABLE, "id = ?", new String[]{albumIdStr});
        } else {
            album.setPic_cnt(album.getPics().size() - selectedPics.size());
            album.update(album.getId());
            // Reloading recounts pic_cnt from the link rows that remain.
            albumDto = getAlbumByAlbumId(album.getAlbumId());
        }
        return albumDto;
    }

    public int deleteAlbums(List<String> albumIds) {
        int rs = 0;
        SQLiteDatabase db = Connector.getWritableDatabase();
        db.beginTransaction();
        // Albums are matched by albumid and all deleted in one transaction. The return value is
        // the total number of rows removed.
        for (String albumId : albumIds) {
            rs += db.delete(ALBUM_TABLE, "albumid = ?", new String[]{albumId});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        Logger.info(TAG, "delAlbum...albumIds=" + albumIds + ",rs=" + rs);
        return rs;
    }

    /**
     * Returns true when at least one album row with this albumid was changed.
     */
    public boolean updateAlbumStatus(String albumId, int status) {
        Logger.info(TAG, "updateAlbumStatus....albumId" + albumId + ",status=" + status);
        SQLiteDatabase db = Connector.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put("status", status);
        return db.update(ALBUM_TABLE, c, "albumid = ?", new String[]{String.valueOf(albumId)}) > 0;
    }

    /**
     * Returns up to cnt pictures with ifgetloc 0 and filecreatetime strictly after
     * minFileCreateTime. There is no order clause, so SQLite picks which rows fill the limit.
     */
    public List<PicInfoDto> getUnlocatedPics(long minFileCreateTime, int cnt) {
        Logger.info(TAG, "getUnlocedPicInfo...min_file_create_time=" + minFileCreateTime + ", cnt=" + cnt);
        String sql = "select * from " + PIC_TABLE + " where ifgetloc = 0 " + " and filecreatetime > ? limit ?";
        SQLiteDatabase db = Connector.getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(minFileCreateTime), String.valueOf(cnt)});
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        Logger.info(TAG, "getUnlocedPicInfo ...rs=" + rs.size());
        c.close();
        return rs;
    }

    public List<PicInfoDto> getPicsWithoutThumb(long minFileCreateTime, int cnt) {
        Logger.info(TAG, "getUnThumbPicInfo...min_file_create_time=" + minFileCreateTime + ", cnt=" + cnt);
        // length() of NULL is NULL, so only empty thumbnailpath values match, not NULL ones.
        String sql = "select * from " + PIC_TABLE + " where length(thumbnailpath) < 1 " + " and filecreatetime > ? limit ?";
        SQLiteDatabase db = Connector.getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(minFileCreateTime), String.valueOf(cnt)});
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        Logger.info(TAG, "getUnThumbPicInfo ...rs=" + rs.size());
        c.close();
        return rs;
    }

    /**
     * Same filter as getUnlocatedPics but without a limit, so it gives the total still waiting.
     */
    public int countUnlocatedPics(long minFileCreateTime) {
        Logger.info(TAG, "getUnlocedPicCnt...min_file_create_time=" + minFileCreateTime);
        String sql = "select count(*) cnt from " + PIC_TABLE + " where ifgetloc = 0 " + " and filecreatetime > ? ";
        SQLiteDatabase db = Connector.getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(minFileCreateTime)});
        int rs = 0;
        while (c.moveToNext()) {
            rs = c.getInt(c.getColumnIndex("cnt"));
        }
        Logger.info(TAG, "getUnlocedPicCnt ...rs=" + rs);
        c.close();
        return rs;
    }

    /**
     * Returns flag 1 pictures oldest first after lastT, up to cnt. Passing the last returned
     * filecreatetime, say 500, as the next lastT continues with rows above 500.
     */
    public List<PicInfoDto> getFlaggedPics(long lastT, int cnt) {
        Logger.info(TAG, "getPics...lastT=" + lastT + ", cnt=" + cnt);
        SQLiteDatabase db = Connector.getWritableDatabase();
        Cursor c = db.rawQuery("select * from " + PIC_TABLE + " where flag = 1 and filecreatetime > ? order by filecreatetime asc limit ?", new String[]{String.valueOf(lastT), String.valueOf(cnt)});
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        Logger.info(TAG, "getPics ...rs=" + rs.size());
        c.close();
        return rs;
    }

    /**
     * Same ordering as getPicsSince but with no row cap.
     */
    public List<PicInfoDto> getReadablePicsSince(long lastT) {
        Logger.info(TAG, "getPics...lastT=" + lastT);
        SQLiteDatabase db = Connector.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + PIC_TABLE + " where filecreatetime > ? order by filecreatetime asc", new String[]{String.valueOf(lastT)});
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        Logger.info(TAG, "getPics ...rs=" + rs.size());
        c.close();
        return rs;
    }

    /**
     * Pages all pictures forward by filecreatetime in ascending order, cnt rows at a time.
     */
    public List<PicInfoDto> getPicsSince(long lastT, int cnt) {
        Logger.info(TAG, "getPics...lastT=" + lastT + ", cnt=" + cnt);
        SQLiteDatabase db = Connector.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + PIC_TABLE + " where filecreatetime > ? order by filecreatetime asc limit ?", new String[]{String.valueOf(lastT), String.valueOf(cnt)});
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        Logger.info(TAG, "getPics ...rs=" + rs.size());
        c.close();
        return rs;
    }

    /**
     * Selects albums of one type and collect_status, newest first, with no cap. With withPic set,
     * each album gets all its linked pictures.
     */
    public List<AlbumDto> getUnfinishedAlbums(int albumType, int collectStatus, boolean withPic) {
        long st = System.currentTimeMillis();
        SQLiteDatabase db = Connector.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + ALBUM_TABLE + " where type = " + String.valueOf(albumType) + " and collect_status = " + collectStatus + " order by start_time desc ", null);
        List<AlbumDto> rs = CursorMapper.toAlbumList(c, new AlbumDto());
        st = GalleryUtils.logCost("get all unfinish albums ", st);

        if (withPic) {
            for (AlbumDto a : rs) {
                a.setPics(getAlbumPics(a.getId(), 0, Integer.MAX_VALUE));
            }
        }
        GalleryUtils.logCost("get all unfinish albums pics ", st);
        c.close();
        return rs;
    }

    /**
     * Deletes the album row by its integer id, then its link rows.
     */
    public void deleteAlbum(int albumId) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        Logger.info(TAG, "delAlbum....albumId=" + albumId);
        db.delete(ALBUM_TABLE, "id = ?", new String[]{String.valueOf(albumId)});
        deleteAlbumPicRefs(albumId);
    }

    /**
     * Loads the album through LitePal by integer id and attaches its linked pictures.
     */
    public AlbumDto getAlbumWithPics(int albumId, int pictureCount) {
        AlbumDto albumDto = DataSupport.find(AlbumDto.class, albumId);
        albumDto.setPics(getAlbumPics(albumId, 0, pictureCount));
        return albumDto;
    }

    // groups pictures by day; stops at the first new day once more than picLimit pictures were read
    public List<Pair<Long, List<PicInfoDto>>> groupPicsByDate(long lastImageTime, int picLimit, int mode) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        String sql;
        // Mode 4002 reads all pictures, while any other mode reads only flag 1 pictures. A
        // lastImageTime of 0 starts from the newest; any other value continues strictly before it.
        if (mode == 4002) {
            if (lastImageTime != 0)
                sql = "select * from " + PIC_TABLE + " where imagetime < " + lastImageTime + " order by imagetime desc ";
            else sql = "select * from " + PIC_TABLE + " order by imagetime desc ";
        } else {
            if (lastImageTime != 0)
                sql = "select * from " + PIC_TABLE + " where flag = 1 and imagetime < " + lastImageTime + " order by imagetime desc ";
            else sql = "select * from " + PIC_TABLE + " where flag = 1 order by imagetime desc ";
        }
        Cursor c = db.rawQuery(sql, null);
        Pair<Long, List<PicInfoDto>> lastPair = null;
        List<Pair<Long, List<PicInfoDto>>> rs = new ArrayList<>();
        int picCount = 0;
        // The loop ends when the cursor passes its last row or nextPicInfo gives null.
        while (!c.isAfterLast()) {
            PicInfoDto entity = CursorMapper.nextPicInfo(c, new PicInfoDto());
            if (entity == null) break;
            long curT = entity.getImageTime();
            // picCount includes the row just read.
            picCount++;

            if (lastPair == null) {
                List<PicInfoDto> tmpList = new ArrayList<>();
                lastPair = new Pair<Long, List<PicInfoDto>>(curT, tmpList);
                tmpList.add(entity);
                rs.add(lastPair);
            } else {
                // Days are compared as "yy-M-dd" strings in the default time zone. Each group's
                // key is the imagetime of its first, newest picture, because the rows are sorted
                // descending.
                Date today = new Date(lastPair.first);
                SimpleDateFormat fmt = new SimpleDateFormat("yy-M-dd");
                String todayStr = fmt.format(today), itemStr = fmt.format(new Date(curT));
                if (todayStr.equals(itemStr)) lastPair.second.add(entity);
                else {
                    // The limit is checked only where a new day begins, so a day is never split.
                    // With picLimit 5 and days of 3, 4 and 2 pictures, the second day opens at
                    // count 4. The third day's first row brings the count to 8, which is over 5,
                    // so two groups holding 7 pictures are returned.
                    if (picCount > picLimit) break;
                    List<PicInfoDto> tmpList = new ArrayList<>();
                    lastPair = new Pair<Long, List<PicInfoDto>>(curT, tmpList);
                    tmpList.add(entity);
                    rs.add(lastPair);
                }
            }
        }
        c.close();
        return rs;
    }

    /**
     * Inside one transaction, sets status 1 on the link-table rows matched by each picture's
     * image_id.
     */
    public void markRefsCollected(List<PicInfoDto> collectingPics) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put("status", 1);
        db.beginTransaction();
        for (PicInfoDto pi : collectingPics) {
            String sql = " image_id = ?";
            db.update(ALBUM_PIC_REF_TABLE, c, sql, new String[]{String.valueOf(pi.getImage_id())});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes picture rows by image_id in one transaction. The link rows stay; deletePic removes
     * both for a single picture.
     */
    public void deletePics(List<PicInfoDto> collectedPics) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        db.beginTransaction();
        for (PicInfoDto pi : collectedPics) {
            db.delete(PIC_TABLE, "image_id = ?", new String[]{String.valueOf(pi.getImage_id())});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Gathers the distinct album_id values of link rows with status 1.
     */
    public List<String> getAlbumIdsWithStatus() {
        SQLiteDatabase db = Connector.getWritableDatabase();
        Cursor c = db.rawQuery("select distinct album_id from " + ALBUM_PIC_REF_TABLE + " where status = 1 ", null);
        List<String> rs = new ArrayList<>();
        while (c.moveToNext()) {
            rs.add(c.getString(c.getColumnIndex("album_id")));
        }
        c.close();
        return rs;
    }

    /**
     * Returns true when at least one album with this albumid was renamed.
     */
    public boolean updateAlbumName(String albumId, String albumName) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put("name", albumName);
        int rs = db.update(ALBUM_TABLE, c, "albumid = ?", new String[]{albumId});
        Logger.info(TAG, "updateALbumName...albumId=" + albumId + ",name=" + albumName + ",updateCnt=" + rs);
        return rs > 0;
    }

    public void markPicLocated(){
        ContentValues c = new ContentValues();
        c.put("ifgetloc", 1);
    }

    /**
     * Counts pictures with a non-empty thumbnailpath; NULL paths are not counted, because
     * length(NULL) is NULL.
     */
    public int countThumbnailedPics() {
        SQLiteDatabase db = Connector.getWritableDatabase();
        String sql = "SELECT COUNT(*) FROM " + PIC_TABLE + " WHERE length(thumbnailpath) > 0";
        Cursor c = db.rawQuery(sql, null);
        int cnt = 0;
        if (c.moveToFirst()) cnt = c.getInt(0);
        c.close();
        return cnt;
    }

    /**
     * Unlike getPicsWithoutThumb, there is no thumbnail filter here: any picture newer than
     * fileCreateTime qualifies, up to cnt rows.
     */
    public List<PicInfoDto> getPicsToThumb(long fileCreateTime, int cnt) {
        Logger.info(TAG, "getUnThumbPicInfo...min_file_create_time=" + fileCreateTime + ", cnt=" + cnt);
        String sql = "select * from " + PIC_TABLE + " where filecreatetime > ? limit ?";
        SQLiteDatabase db = Connector.getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(fileCreateTime), String.valueOf(cnt)});
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        Logger.info(TAG, "getToThumbPicInfo ...rs=" + rs.size());
        c.close();
        return rs;
    }

    /**
     * Saves the album row through LitePal by id, then brings its links up to date. With no links
     * yet, every picture is linked. Otherwise only pictures not already linked are added. Links to
     * pictures that are no longer in dto.getPics() are never removed.
     */
    public void updateAlbumPics(AlbumDto dto) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        dto.update(dto.getId());
        String sql = "select * from " + ALBUM_PIC_REF_TABLE + " where albumdto_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(dto.getId())});
        if (c==null || c.getCount()==0){
            if (c != null) c.close();
            insertAlbumPicRefs(dto.getId(),dto.getPics());
            return;
        }
        List<Integer> existRefs = new ArrayList<>();
        while(c.moveToNext()){
            int picId = c.getInt(c.getColumnIndex("picinfodto_id"));
            existRefs.add(picId);
        }
        c.close();
        for (PicInfoDto pid:dto.getPics()) {
            // Link rows were read with getInt, so image_id is cast to int to compare.
            if (!existRefs.contains((int)pid.getImage_id())){
                insertAlbumPicRef(dto.getId(),(int)pid.getImage_id());
            }
        }
    }

    /**
     * Writes one link row per picture, without a transaction.
     */
    private void insertAlbumPicRefs(int albumId,List<PicInfoDto> dtos){
        SQLiteDatabase db = Connector.getWritableDatabase();
        for (PicInfoDto pid:dtos) {
            ContentValues ref = new ContentValues();
            ref.put("albumdto_id",albumId);
            ref.put("picinfodto_id",pid.getImage_id());
            db.insert(ALBUM_PIC_REF_TABLE,null,ref);
        }
        db.close();
    }

    private void insertAlbumPicRef(int albumId,int picId){
        SQLiteDatabase db = Connector.getWritableDatabase();
        ContentValues ref = new ContentValues();
        ref.put("albumdto_id",albumId);
        ref.put("picinfodto_id",picId);
        db.insert(ALBUM_PIC_REF_TABLE,null,ref);
    }

    /**
     * Rebuilds the link table with a primary key on the album and picture pair. The old table is
     * renamed and only its two id columns are copied; other columns stay behind in the renamed
     * table. A repeated pair in the old table would make the copy fail on the key.
     */
    public void migrateAlbumPicTable() {
        String sql = "PRAGMA foreign_keys=off;\n" +
                "\n" +
                "BEGIN TRANSACTION;\n" +
                "\n" +
                "ALTER TABLE \"main\".\"albumdto_picinfodto\" RENAME TO \"_albumdto_picinfodto_old_20160309\";\n" +
                "\n" +
                "CREATE TABLE \"main\".\"albumdto_picinfodto\" (\n" +
                "\t \"albumdto_id\" integer NOT NULL,\n" +
                "\t \"picinfodto_id\" integer NOT NULL,\n" +
                "\tPRIMARY KEY(\"albumdto_id\",\"picinfodto_id\")\n" +
                ");\n" +
                "\n" +
                "INSERT INTO \"main\".\"albumdto_picinfodto\" (\"albumdto_id\", \"picinfodto_id\") SELECT \"albumdto_id\", \"picinfodto_id\" FROM \"main\".\"_albumdto_picinfodto_old_20160309\";\n" +
                "\n" +
                "COMMIT;\n" +
                "\n" +
                "PRAGMA foreign_keys=on;";
        SQLiteDatabase db = Connector.getWritableDatabase();
        // execSQL runs only the first statement of its text, so the statements run one by one.
        for (String statement : sql.split(";")) {
            if (statement.trim().length() > 0) db.execSQL(statement);
        }
    }

    public void deletePic(PicInfoDto pictureDto) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        // The link rows hold the picture's image_id, which is read before the row is deleted.
        long id = pictureDto.getImage_id();
        // LitePal deletes the picture's saved row; the link rows are removed right after by the id
        // read above.
        pictureDto.delete();
        db.execSQL("delete from "+ALBUM_PIC_REF_TABLE+" where picinfodto_id="+id);
    }

    /**
     * Returns pictures with a non-empty city that appear in no link row, meaning they belong to no
     * album yet.
     */
    public List<PicInfoDto> getPicsWithoutAlbum() {
        String sql = "select * from picinfodto p where length(p.city)>0 and p.image_id not in (select distinct picinfodto_id from " + ALBUM_PIC_REF_TABLE + ")";
        SQLiteDatabase db = Connector.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<PicInfoDto> rs = CursorMapper.toPicInfoList(c, new PicInfoDto());
        Logger.info(TAG, "getPics ...rs=" + rs.size());
        c.close();
        return rs;
    }

}
