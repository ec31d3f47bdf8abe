/*
 * Writes album rows and their picture links to the SQLite database obtained from LitePal's
 * Connector, using statements compiled once per call and rebound for each album. An album row has
 * both a row id (id) and a string albumId. The albumdto_picinfodto table links an album row id to
 * a picture's image_id. insertAlbums creates rows and links and hands each stored album, now
 * carrying its row id, to GalleryCache. updateAlbums later changes rows by albumId,
 * updateAlbumPics rewrites links by row id, and deleteAlbums removes rows and links by row id.
 * Each public method fetches the writable database itself and throws IllegalStateException when
 * none is available.
 */
package com.cyroren.gallery.service.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.Logger;

import java.util.List;

import org.litepal.tablemanager.Connector;

public class AlbumDbWriter {
    /**
     * 根据album的list更新数据库
     * @param list album的list
     */
    public static void updateAlbums(List<AlbumDto> list) {

        // Rows are matched by albumId, not by row id, so an album whose albumId has no row changes
        // nothing; the count from executeUpdateDelete is ignored.
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }
        String table = AlbumDto.tbName;
        // All updates in this call share one transaction: an exception from any bind or execute
        // skips setTransactionSuccessful, and endTransaction in the finally block rolls every
        // update back.
        db.beginTransaction();
        String albumUpdateSql = "update " + table +
                " set type=?, status=?, collect_status=?, pic_cnt=?, name=?, " +
                "address=?, time_str=?, template_id=?, start_time=?," +
                "end_time=?, create_time=?, modify_time=? where albumId=?";
        SQLiteStatement albumUpdateStatement = db.compileStatement(albumUpdateSql);
        try {
            for (AlbumDto album : list) {
                // Null albums and albums without an albumId are skipped. name, address and
                // time_str go through bindString, which throws on null, so a kept album needs all
                // three set.
                if (album != null && !TextUtils.isEmpty(album.getAlbumId())) {
                    // Every placeholder is rebound on each pass, so no value from the previous
                    // album stays in the reused statement.
                    albumUpdateStatement.bindLong(1, album.getType());
                    albumUpdateStatement.bindLong(2, album.getStatus());
                    albumUpdateStatement.bindLong(3, album.getCollect_status());
                    albumUpdateStatement.bindLong(4, album.getPic_cnt());
                    albumUpdateStatement.bindString(5, album.getName());
                    albumUpdateStatement.bindString(6, album.getAddress());
                    albumUpdateStatement.bindString(7, album.getTime_str());
                    albumUpdateStatement.bindLong(8, album.getTemplate_id());
                    albumUpdateStatement.bindLong(9, album.getStart_time());
                    albumUpdateStatement.bindLong(10, album.getEnd_time());
                    albumUpdateStatement.bindLong(11, album.getCreate_time());
                    albumUpdateStatement.bindLong(12, album.getModify_time());
                    // Index 13 is the where-clause placeholder; bind indices must follow the
                    // column order written in albumUpdateSql.
                    albumUpdateStatement.bindString(13, album.getAlbumId());
                    albumUpdateStatement.executeUpdateDelete();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            albumUpdateStatement.close();
            db.endTransaction();
        }

    }

    public static void updateAlbumPics(List<AlbumDto> list) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }
        // An album's links are replaced wholesale: all rows for its row id are deleted, then one
        // row is inserted per kept picture.
        String deleteSql = "delete from albumdto_picinfodto where albumdto_id=?";
        SQLiteStatement deleteStatement = db.compileStatement(deleteSql);
        String insertSql = "insert into albumdto_picinfodto(albumdto_id, picinfodto_id) values(?,?)";
        SQLiteStatement insertStatement = db.compileStatement(insertSql);
        db.beginTransaction();
        try {
            for (AlbumDto album : list) {
                // Null entries are skipped, and so are albums with no row yet: insertAlbums links
                // their pictures when it stores them.
                if (album == null || album.getId() <= 0) continue;
                // Deleting before inserting makes the links match the current pics list exactly;
                // nothing is de-duplicated, so a picture listed twice is inserted twice.
                deleteStatement.bindLong(1,album.getId());
                deleteStatement.executeUpdateDelete();
                // getPics must not be null, or the for-each throws NullPointerException and every
                // change in this call rolls back.
                List<PicInfoDto> pics =  album.getPics();
                for(PicInfoDto pic : pics){
                    // A picture is kept only if it already has a database row (id > 0), but the
                    // link stores its image_id, the same value insertAlbums writes.
                    if(pic != null && pic.getId()> 0){
                        insertStatement.bindLong(1,album.getId());
                        insertStatement.bindLong(2,pic.getImage_id());
                        insertStatement.executeInsert();
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            deleteStatement.close();
            insertStatement.close();
            db.endTransaction();
        }
    }

    /**
     * 插入DB中不存在的story数据
     * @param list
     */
    public static void insertAlbums(List<AlbumDto> list) {
        // The database is checked before the list, so a missing database throws even for a null or
        // empty list.
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }

        if (list == null || list.size() == 0) {
            return;
        }

        String table = AlbumDto.tbName;
        db.beginTransaction();
        // This column order fixes the bind indices below: albumId is index 1, and the remaining
        // fields are indices 2 to 13.
        String albumSql = "insert into " + table + "(albumId, type, status, collect_status, pic_cnt, name, address, time_str, template_id, start_time, end_time, create_time, modify_time) " +
                "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        SQLiteStatement albumStatement = db.compileStatement(albumSql);


        String albumRelationSql = "insert into albumdto_picinfodto(albumdto_id, picinfodto_id) values(?,?)";
        SQLiteStatement relationStatement = db.compileStatement(albumRelationSql);

        try {
            for (AlbumDto album : list) {
                // Logged before the null check, so a null entry is logged as album:null.
                Logger.debug("story","insert to db album:"+album);
                if (album != null && !TextUtils.isEmpty(album.getAlbumId())) {
                    albumStatement.bindString(1, album.getAlbumId());
                    albumStatement.bindLong(2, album.getType());
                    albumStatement.bindLong(3, album.getStatus());
                    albumStatement.bindLong(4, album.getCollect_status());
                    albumStatement.bindLong(5, album.getPic_cnt());
                    albumStatement.bindString(6, album.getName());
                    albumStatement.bindString(7, album.getAddress());
                    albumStatement.bindString(8, album.getTime_str());
                    albumStatement.bindLong(9, album.getTemplate_id());
                    albumStatement.bindLong(10, album.getStart_time());
                    albumStatement.bindLong(11, album.getEnd_time());
                    albumStatement.bindLong(12, album.getCreate_time());
                    albumStatement.bindLong(13, album.getModify_time());
                    // executeInsert returns the new row id, or -1 when no row was inserted, so
                    // links and the cache update follow only a real row.
                    long albumRow = albumStatement.executeInsert();
                    if(albumRow > 0){
                        List<PicInfoDto> pics = album.getPics();
                        // Each picture gets a link row (albumRow, image_id). Unlike
                        // updateAlbumPics, nothing is filtered, so a null pics list or null
                        // picture throws and rolls back every insert in this call.
                        for(PicInfoDto pic : pics){
                            relationStatement.bindLong(1,albumRow);
                            relationStatement.bindLong(2,pic.getImage_id());
                            relationStatement.executeInsert();
                        }
                        // The cast keeps only the low 32 bits, so a row id above Integer.MAX_VALUE
                        // would wrap. The id is set before the Bundle is built, so the album given
                        // to GalleryCache carries the row id that updateAlbumPics and deleteAlbums
                        // use.
                        album.setId((int)albumRow);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("album",album);
                        GalleryCache.getInstance().updateAlbum(bundle,album.getType(),"album",false);
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            albumStatement.close();
            relationStatement.close();
            db.endTransaction();
        }

    }

    /**
     * 从album表中彻底删除指定story
     * @param albums
     */
    public static void deleteAlbums(List<AlbumDto> albums ){
        StringBuilder sql = new StringBuilder();
        // Row ids, not albumIds, select the rows. A null element throws NullPointerException
        // before any database work. Example: albums with ids 3 and 7 give ids {3, 7}.
        Integer[] ids = new Integer[albums.size()];
        for(int i = 0;i < albums.size();i++){
            ids[i] = albums.get(i).getId();
        }

        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }
        Logger.debug("mingliang","remove album form db:"+ TextUtils.join(",",ids));
        String table = AlbumDto.tbName;
        // ids are integers, so they can be written into the statement directly
        String sql_album = "delete from "+table+" where id in ("+TextUtils.join(",",ids)+")";
        SQLiteStatement albumStatement = db.compileStatement(sql_album);

        // Link rows hold the album row id in albumdto_id, so the same id list selects them.
        // Example: ids {3, 7} give where albumdto_id in (3,7).
        String sql_rels = "delete from albumdto_picinfodto where albumdto_id in ("+TextUtils.join(",",ids)+")";
        SQLiteStatement relationStatement = db.compileStatement(sql_rels);
        // Both deletes run in one transaction, so the album rows and their links are committed
        // together.
        db.beginTransaction();
        albumStatement.executeUpdateDelete();

        relationStatement.executeUpdateDelete();
        albumStatement.close();
        relationStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Builds one script text that clears an album's links and re-adds one per picture. Example:
     * albumId 5 with image ids 11 and 12 gives a delete for albumdto_id=5, then inserts of (5,11)
     * and (5,12), each ending in a semicolon.
     */
    private static String buildRelationSql(long albumId,List<PicInfoDto> pics){

        StringBuilder sb = new StringBuilder();
        sb.append("delete from albumdto_picinfodto where albumdto_id=").append(albumId).append("; ");
        for(PicInfoDto pic : pics){
            sb.append(" insert into albumdto_picinfodto (albumdto_id, picinfodto_id) values(").append(albumId).append(",")
                    .append(pic.getImage_id()).append("); ");
        }
        return sb.toString();
    }

    private static String buildUpdateSql(AlbumDto album){
        StringBuilder sb = new StringBuilder();
        if(album == null)
            return null;

        sb.append("update ").append(AlbumDto.tbName).append(" set ");
        sb.append("type=").append(album.getType()).append(",");
        sb.append("status=").append(album.getStatus()).append(",");
        sb.append("collect_status=").append(album.getCollect_status()).append(",");
        sb.append("pic_cnt=").append(album.getPic_cnt()).append(",");
        sb.append("name='").append(album.getName()).append("',");
        sb.append("address='").append(album.getAddress()).append("',");
        sb.append("time_str='").append(album.getTime_str()).append("',");
        sb.append("template_id=").append(album.getTemplate_id()).append(",");
        sb.append("start_time=").append(album.getStart_time()).append(",");
        sb.append("end_time=").append(album.getEnd_time()).append(",");
        sb.append("create_time=").append(album.getCreate_time()).append(",");
        sb.append("modify_time=").append(album.getModify_time());
        sb.append(" where albumId='").append(album.getId()).append("';");

        return sb.toString();
    }

    /**
     * String fields are wrapped in single quotes and numbers written as is, in the same order as
     * the column list.
     */
    private static String buildReplaceSql(AlbumDto album) {
        StringBuilder sb = new StringBuilder();

        sb.append("replace into albumdto(albumId, type, status, collect_status, pic_cnt, name, address, time_str, template_id, start_time, end_time, create_time, modify_time)" +
                " values(");
        sb.append("'").append(album.getAlbumId()).append("',");
        sb.append(album.getType()).append(",");
        sb.append(album.getStatus()).append(",");
        sb.append(album.getCollect_status()).append(",");
        sb.append(album.getPic_cnt()).append(",");
        sb.append("'").append(album.getName()).append("',");
        sb.append("'").append(album.getAddress()).append("',");
        sb.append("'").append(album.getTime_str()).append("',");
        sb.append(album.getTemplate_id()).append(",");
        sb.append(album.getStart_time()).append(",");
        sb.append(album.getEnd_time()).append(",");
        sb.append(album.getCreate_time()).append(",");
        sb.append(album.getModify_time()).append(");");

        return sb.toString();
    }
}
