/*
 * Writes picture rows in the PicInfoDto.tbName table and removes their links from
 * albumdto_picinfodto, whose picinfodto_id column holds a picture's image_id. insertPics and
 * updatePics bind each accepted picture into one statement compiled per call, running the whole
 * list in a single transaction. insertPics also stores the new row id on the picture and passes
 * the picture to GalleryCache. Both accept only pictures with a positive image_id and a non-empty
 * path, and deleteInvalidPics later removes any row whose image_id is not positive. Each public
 * method uses LitePal's writable database and throws IllegalStateException when none is available.
 */
package com.cyroren.gallery.service.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

import org.litepal.tablemanager.Connector;

public class PicDbWriter {
    public static void updatePics(List<PicInfoDto> list) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }

        String table = PicInfoDto.tbName;
        // Rows are matched on the row id bound at index 17, so a picture whose id matches no row
        // updates nothing.
        String pic_update = "update "+table+
                " set image_id=?, path=?, fileCreateTime=?,imageTime=?,thumbNailPath=?, " +
                "width=?, height=?, lon=?, lat=?, ifGetLoc=?, country=?, " +
                "province=?, city=?, district=?,street=?, poiType=? where id=?";

        // One transaction covers the list: an exception rolls back every update already run in
        // this call.
        db.beginTransaction();
        SQLiteStatement picUpdateStatement = db.compileStatement(pic_update);
        try {
            for (PicInfoDto pic : list) {
                // Pictures with no positive image_id or an empty path are skipped, and a null
                // entry throws NullPointerException. Every other string field goes through
                // bindString, which throws on null.
                if (pic.getImage_id() > 0 && !TextUtils.isEmpty(pic.getPath())) {
                    picUpdateStatement.bindLong(1, pic.getImage_id());
                    picUpdateStatement.bindString(2, pic.getPath());
                    picUpdateStatement.bindLong(3, pic.getFileCreateTime());
                    picUpdateStatement.bindLong(4,pic.getImageTime());
                    picUpdateStatement.bindString(5,pic.getThumbNailPath());
                    picUpdateStatement.bindLong(6,pic.getWidth());
                    picUpdateStatement.bindLong(7, pic.getHeight());
                    // Longitude and latitude are bound as doubles, lon first, matching the column
                    // order lon, lat.
                    picUpdateStatement.bindDouble(8, pic.getLon());
                    picUpdateStatement.bindDouble(9, pic.getLat());
                    picUpdateStatement.bindLong(10, pic.getIfGetLoc());
                    picUpdateStatement.bindString(11, pic.getCountry());
                    picUpdateStatement.bindString(12, pic.getProvince());
                    picUpdateStatement.bindString(13, pic.getCity());
                    picUpdateStatement.bindString(14, pic.getDistrict());
                    picUpdateStatement.bindString(15, pic.getStreet());
                    picUpdateStatement.bindString(16, pic.getPoiType());
                    picUpdateStatement.bindLong(17, pic.getId());
                    // execute() is enough here because the changed-row count is not needed.
                    picUpdateStatement.execute();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            picUpdateStatement.close();
            db.endTransaction();
        }
    }

    public static void deletePics(List<PicInfoDto> list) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }

        // A null or empty list returns without opening a transaction, but only after the database
        // check.
        if(list == null || list.size()<=0)
            return;
        db.beginTransaction();
        for(PicInfoDto picInfoDto : list){
            // The picture row is deleted by row id, while its links are deleted by image_id
            // because link rows store image_id. Example: a picture with id 4 and image_id 90
            // removes row 4 and every link whose picinfodto_id is 90.
            db.delete(PicInfoDto.tbName,"id=?",new String[]{String.valueOf(picInfoDto.getId())});
            db.delete("albumdto_picinfodto","picinfodto_id=?",new String[]{String.valueOf(picInfoDto.getImage_id())});
        }
        // Every row and link deletion in the list is committed together.
        db.setTransactionSuccessful();
        db.endTransaction();

    }
    public static void insertPics(List<PicInfoDto> list) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }

        String table = PicInfoDto.tbName;

        db.beginTransaction();
        // Sixteen columns and placeholders; the bind indices below follow this order. The row id
        // is not listed, and executeInsert returns it.
        String pic_insert = "insert into " + table + "(image_id, path, fileCreateTime, imageTime, thumbNailPath, width, height, " +
                "lon, lat, ifGetLoc,country, province, city, district, street, poiType) " +
                " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        SQLiteStatement picInsertStatement = db.compileStatement(pic_insert);
        try {
            for (PicInfoDto pic : list) {
                // Uses the same filter as updatePics, so inserted rows always have a positive
                // image_id and a path, which keeps them out of deleteInvalidPics.
                if (pic.getImage_id() > 0 && !TextUtils.isEmpty(pic.getPath())) {
                    picInsertStatement.bindLong(1, pic.getImage_id());
                    picInsertStatement.bindString(2, pic.getPath());
                    picInsertStatement.bindLong(3, pic.getFileCreateTime());
                    picInsertStatement.bindLong(4,pic.getImageTime());
                    picInsertStatement.bindString(5,pic.getThumbNailPath());
                    picInsertStatement.bindLong(6,pic.getWidth());
                    picInsertStatement.bindLong(7,pic.getHeight());
                    picInsertStatement.bindDouble(8,pic.getLon());
                    picInsertStatement.bindDouble(9,pic.getLat());
                    picInsertStatement.bindLong(10,pic.getIfGetLoc());
                    picInsertStatement.bindString(11,pic.getCountry());
                    picInsertStatement.bindString(12,pic.getProvince());
                    picInsertStatement.bindString(13,pic.getCity());
                    picInsertStatement.bindString(14,pic.getDistrict());
                    picInsertStatement.bindString(15,pic.getStreet());
                    picInsertStatement.bindString(16,pic.getPoiType());
                    // executeInsert returns the new row id, or -1 when no row was inserted. It is
                    // stored on the picture before the Bundle is built, so GalleryCache receives
                    // the picture with its id.
                    long id = picInsertStatement.executeInsert();
                    pic.setId(id);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("photo",pic);
                    // The cache is updated once per picture while the transaction is still open,
                    // before setTransactionSuccessful runs.
                    GalleryCache.getInstance().updatePic(bundle,"photo");

                }
            }

            db.setTransactionSuccessful();
        } finally {
            picInsertStatement.close();
            db.endTransaction();
        }

    }

    /**
     * Builds one update statement as text, with strings quoted and numbers written as is; image_id
     * is not in the set list. The where clause matches either key. Example: id 4 and image_id 90
     * give where id=4 or image_id=90;
     */
    private static String buildUpdateSql(PicInfoDto pic) {
        StringBuilder sb = new StringBuilder();

        sb.append("update ").append(PicInfoDto.tbName).append(" set ");
        sb.append("path=").append("'"+pic.getPath()+"',");
        sb.append("fileCreateTime=").append(pic.getFileCreateTime()+",");
        sb.append("imageTime=").append((pic.getImageTime()+",")) ;
        sb.append("thumbNailPath=").append("'"+pic.getThumbNailPath()+"',");
        sb.append("width=").append(pic.getWidth()+",");
        sb.append("height=").append(pic.getHeight()+",");
        sb.append("lon=").append(pic.getLon()+",");
        sb.append("lat=").append(pic.getLat()+",");
        sb.append("ifGetLoc=").append(pic.getIfGetLoc()+",");
        sb.append("country=").append("'"+pic.getCountry()+"',");
        sb.append("province=").append("'"+pic.getProvince()+"',");
        sb.append("city=").append("'"+pic.getCity()+"',");
        sb.append("district=").append("'"+pic.getDistrict()+"',");
        sb.append("street=").append("'"+pic.getStreet()+"',");
        sb.append("poiType=").append("'"+pic.getPoiType()+"' ");
        sb.append("where id=").append(pic.getId() + " or image_id=" + pic.getImage_id());
        sb.append(";");

        return sb.toString();
    }

    /**
     * Builds the insert text with values in the column-list order. String fields are quoted, so a
     * null field is written as the text 'null'.
     */
    private static String buildInsertSql(PicInfoDto pic){
        StringBuilder sb = new StringBuilder();
        String preSql = "insert into " + PicInfoDto.tbName;

        String body = "(image_id, path, fileCreateTime, imageTime, thumbNailPath, width, height," +
                " lon, lat, ifGetLoc,country, province, city, district, street, poiType)" +
                " values ";
        String values = "(";
        values+= pic.getImage_id()+",";
        values+= "'"+pic.getPath()+"'"+",";
        values+= pic.getFileCreateTime()+",";
        values+= pic.getImageTime()+",";
        values+= "'"+pic.getThumbNailPath()+"',";
        values+= pic.getWidth()+",";
        values+= pic.getHeight()+",";
        values+= pic.getLon()+",";
        values+= pic.getLat()+",";
        values+= pic.getIfGetLoc()+",";
        values+= "'"+pic.getCountry()+"',";
        values+= "'"+pic.getProvince()+"',";
        values+= "'"+pic.getCity()+"'," ;
        values+= "'"+pic.getDistrict()+"'," ;
        values+= "'"+pic.getStreet()+"',";
        values+= "'"+pic.getPoiType()+"'";

        values+=");";

        sb.append(preSql).append(body).append(values);
        return sb.toString();
    }

    /**
     * Ends a round of syncing the cache to the database (code 1007, sent after every other queue
     * was flushed) by removing the rows no writer accepts.
     */
    public static void finishSync() {
        deleteInvalidPics();
    }

    public static void deleteInvalidPics(){
        SQLiteDatabase db = Connector.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("can't get writable database");
        }
        db.beginTransaction();
        // The is-null test is needed because in SQL a NULL compared with 0 is not true, so
        // image_id <= 0 alone would keep rows with no image_id.
        String sql = "delete from "+PicInfoDto.tbName+" where image_id <= 0 or image_id is null";

        db.execSQL(sql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
