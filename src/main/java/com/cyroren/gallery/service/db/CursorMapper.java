/*
 * Turns rows of a query cursor into PicInfoDto and AlbumDto objects. toAlbum and nextPicInfo first
 * move the cursor one row forward and then read that row, so the first object returned is the row
 * after the current position. A fresh query cursor, positioned before its first row, therefore
 * yields that first row, while a cursor already moved to its first row skips it. toAlbumList and
 * toPicInfoList repeat this until the cursor is past its last row, dropping null results. Each
 * entry point returns null or an empty list when isUsable rejects the cursor.
 */
package com.cyroren.gallery.service.db;

import android.database.Cursor;

import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.ArrayList;
import java.util.List;

public class CursorMapper {
	private static final String TAG = "DbUtil";
	/**
	 * 获取Pic对象
	 * @param cursor
	 * @return
	 */
    public static PicInfoDto readPic(Cursor cursor, PicInfoDto result) {
        // Reads the current row without moving the cursor; every column index is looked up by name
        // on each call.
        if (!isUsable(cursor)) {
            return null;
        }
        PicInfoDto pic = null;
        long imageId = cursor.getLong(cursor.getColumnIndex("image_id"));
        // A row whose image_id is zero or negative yields null, and toPicInfoList leaves it out.
        if(imageId > 0){
            pic = new PicInfoDto();
            pic.setId(cursor.getInt(cursor.getColumnIndex("id")));
            pic.setPath(cursor.getString(cursor.getColumnIndex("path")));
            pic.setImage_id(cursor.getLong(cursor.getColumnIndex("image_id")));
            pic.setImageTime(cursor.getLong(cursor.getColumnIndex("imagetime")));
            pic.setThumbNailPath(cursor.getString(cursor.getColumnIndex("thumbnailpath")));
            pic.setFileCreateTime(cursor.getLong(cursor.getColumnIndex("filecreatetime")));
            pic.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
            pic.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            pic.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
            pic.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
            pic.setIfGetLoc(cursor.getInt(cursor.getColumnIndex("ifgetloc")));
            pic.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            pic.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            pic.setCity(cursor.getString(cursor.getColumnIndex("city")));
            pic.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
            pic.setStreet(cursor.getString(cursor.getColumnIndex("street")));
        }

        return pic;
    }

    /**
	 * 读取游标中剩余的所有Pic对象
	 * @param cursor
	 * @return
	 */
    public static List<PicInfoDto> toPicInfoList(Cursor cursor, PicInfoDto result) {
        // The result is empty, not null, for an unusable cursor, and can be shorter than the
        // number of rows read because rejected rows are dropped.
        List<PicInfoDto> pics = new ArrayList<>();
        if (!isUsable(cursor)) {
            return pics;
        }

        // The loop ends because each nextPicInfo calls moveToNext, which finally moves past the last
        // row.
        while(!cursor.isAfterLast()) {
            PicInfoDto pic = nextPicInfo(cursor, result);
            if (pic != null) {
                pics.add(pic);
            }
        }
        return pics;
    }

    /**
	 * 读取游标中剩余的所有story对象
	 * @param cursor
	 * @return
	 */
    public static List<AlbumDto> toAlbumList(Cursor cursor, AlbumDto result) {
        List<AlbumDto> albums = new ArrayList<>();
        if (!isUsable(cursor)) {
            return albums;
        }
        // Same loop as toPicInfoList. Inside it, toAlbum returns null only when moveToNext fails,
        // since readAlbum always builds an object.
        while(!cursor.isAfterLast()) {
            AlbumDto album = toAlbum(cursor, result);
            if (album != null) {
                albums.add(album);
            }
        }
        return albums;
    }

    /**
     * 游标下移一格并返回下移结果
     * @param cursor
     * @return
     */
    public static AlbumDto toAlbum(Cursor cursor, AlbumDto result) {
        if (!isUsable(cursor)) {
            return null;
        }
        // moveToNext returns false when it steps past the last row, which is also what ends the
        // list loops.
        if (cursor.moveToNext()) {
            return readAlbum(cursor, result);
        }
        return null;
    }

    /**
	 * 游标下移一格并返回下移结果
	 * @param cursor
	 * @return
	 */
    public static PicInfoDto nextPicInfo(Cursor cursor, PicInfoDto result) {
        PicInfoDto pic = null;
        if (!isUsable(cursor)) {
            return pic;
        }
        if (cursor.moveToNext()) {
            pic = readPic(cursor, result);
        }
        return pic;
    }


    /**
     * 从游标获取story对象（游标位置不做变动）
     * @param cursor
     * @return
     */
    private static AlbumDto readAlbum(Cursor cursor, AlbumDto result) {
        // Reads every album column from the current row; unlike readPic, it never returns null.
        AlbumDto album = new AlbumDto();
        album.setId(cursor.getInt(cursor.getColumnIndex("id")));
        album.setAlbumId(cursor.getString(cursor.getColumnIndex("albumid")));
        album.setType(cursor.getInt(cursor.getColumnIndex("type")));
        album.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        album.setCollect_status(cursor.getInt(cursor.getColumnIndex("collect_status")));
        album.setName(cursor.getString(cursor.getColumnIndex("name")));
        album.setPic_cnt(cursor.getInt(cursor.getColumnIndex("pic_cnt")));
        album.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        album.setTime_str(cursor.getString(cursor.getColumnIndex("time_str")));
        album.setTemplate_id(cursor.getInt(cursor.getColumnIndex("template_id")));
        album.setStart_time(cursor.getLong(cursor.getColumnIndex("start_time")));
        album.setEnd_time(cursor.getLong(cursor.getColumnIndex("end_time")));
        album.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
        album.setModify_time(cursor.getLong(cursor.getColumnIndex("modify_time")));
        return album;
    }

	/**
	 * 判断一个cursor是否可用
	 * @param cursor
	 * @return
	 */
	private static boolean isUsable(Cursor cursor) {
		// An empty cursor also reports isAfterLast, so it is rejected here too.
		if (cursor == null || cursor.isClosed() || cursor.isAfterLast()) {
			return false;
		}
		return true;
	}
}
