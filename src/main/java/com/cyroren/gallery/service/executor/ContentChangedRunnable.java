/*
 * Runs one incremental pass over the photo library, comparing it against the GalleryCache snapshot
 * taken when the object is built. run sorts a copy of the cached photos newest first, checks each
 * path on disk, and then queries MediaStore for rows modified after the newest cached time,
 * filtering those rows into additions. addedPics and removedPics are fields cleared at the start
 * of each run. Listeners receive them through an IncreaseScanEvent with code 1001, which is posted
 * even when the query returns no cursor.
 */
package com.cyroren.gallery.service.executor;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyroren.gallery.event.IncreaseScanEvent;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Incremental scan. It lists cached photos whose file is gone and MediaStore JPEG/PNG images not
 * yet cached and modified after the newest cached photo, then posts both lists in one
 * IncreaseScanEvent.
 */
public class ContentChangedRunnable implements Runnable {
    private static final String TAG = "ContentChangedRunnable";
    private Context context;
    private List<PicInfoDto> addedPics = new ArrayList<>();
    private List<PicInfoDto> removedPics = new ArrayList<>();
    /**
     * Captured when the object is constructed, not when run starts, so photos cached later are not
     * seen here. The same list is used below for the duplicate check.
     */
    private List<PicInfoDto> allPics = GalleryCache.getInstance().getValidPics();
    private List<AlbumDto> albums;

    public ContentChangedRunnable(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        // With an empty cache, run returns without posting any event.
        if(allPics.size() == 0) return;

        List<PicInfoDto> pics = new ArrayList<>();
        addedPics.clear();
        removedPics.clear();
        // Sorting a separate list leaves the order of the cached list untouched.
        pics.addAll(allPics);

        // 按照文件修改时间，时间越近，排名越靠前
        Collections.sort(pics, new Comparator(){
            public int compare(Object o1, Object o2) {
                PicInfoDto pic1 = (PicInfoDto) o1;
                PicInfoDto pic2 = (PicInfoDto) o2;
                return compareByFileTime(pic1, pic2);
            }

            public int compareByFileTime(PicInfoDto pic1, PicInfoDto pic2){
                // Newest file first, so pics.get(0) is the last modified photo. Equal times compare as 0.
                return pic1.getFileCreateTime() > pic2.getFileCreateTime() ? -1: pic1.getFileCreateTime() < pic2.getFileCreateTime() ? 1: 0;
            }
        });

        if(pics != null && pics.size() > 0) {
            // Collect photos whose file was deleted from disk.
            for(int i = 0 ; i < pics.size(); i++){
                // Every cached photo is checked, not only recent ones. Each one whose path no
                // longer exists is reported as removed.
                File file = new File(pics.get(i).getPath());
                if(!file.exists()){
                    removedPics.add(pics.get(i));
                }
            }

            // fileCreateTime is in milliseconds, because rows are given DATE_MODIFIED times 1000
            // below. The query divides by 1000 to compare against MediaStore's seconds, so 5999 ms
            // becomes 5 s, and only rows from 6 s onward come back, newest taken first.
            long lastPhotoTime = pics.get(0).getFileCreateTime();
            // 加载新的照片
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATE_MODIFIED,
                            MediaStore.Images.Media.LONGITUDE,
                            MediaStore.Images.Media.LATITUDE,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT,
                            MediaStore.Images.Media.DATE_TAKEN},

                    "(mime_type=? or mime_type=?) and date_modified> ?", new String[] { "image/jpeg", "image/png", String.valueOf(lastPhotoTime/1000) }, MediaStore.Images.Media.DATE_TAKEN + " desc ");

            // A null cursor still posts the event, carrying no additions and whatever removals
            // were found above.
            if(cursor == null){
                IncreaseScanEvent increaseScanEvent = new IncreaseScanEvent(1001);
                increaseScanEvent.setAddedPics(addedPics);
                increaseScanEvent.setRemovedPics(removedPics);
                EventBus.getDefault().post(increaseScanEvent);
                return;
            }

            while(cursor.moveToNext()) {
                // DATE_MODIFIED is in seconds; multiplying by 1000 puts it in the same
                // milliseconds as fileCreateTime, so a row at 6 s gives 6000, which is greater
                // than 5999.
                long imgDateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;
                if(imgDateModified > lastPhotoTime){
                    PicInfoDto picInfo = new PicInfoDto();
                    // DATE_TAKEN is kept in milliseconds; the album naming in
                    // IncreaseImputeRunnable divides it by 1000.
                    picInfo.setImageTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                    // Only non-zero coordinates are copied (negative ones are west or south); zero
                    // leaves lon/lat unset.
                    if(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)) != 0)
                        picInfo.setLon(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));

                    if(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)) != 0)
                        picInfo.setLat(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
                    picInfo.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    picInfo.setImage_id(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    picInfo.setFileCreateTime(imgDateModified);

                    // Below API 16 width and height are not set here, so the size check below
                    // depends on PicInfoDto's own initial values.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        picInfo.setWidth(width);
                        picInfo.setHeight(height);
                    }
                    // Rows without a path or with a non-positive width or height are dropped, and so
                    // are photos already cached (same media id) whose file only got a new time.
                    if(!TextUtils.isEmpty(picInfo.getPath()) && picInfo.getWidth() > 0 && picInfo.getHeight() > 0
                            && !allPics.contains(picInfo)) {
                        addedPics.add(picInfo);
                    }
                }
            }
            // Closed on the normal path only after every row has been read.
            cursor.close();

            Logger.debug(TAG, "add photo size:" + addedPics.size());
            Logger.debug(TAG, "remove photo size:" + removedPics.size());

            // Uses the same event code 1001 as the null-cursor case, so listeners handle both
            // cases alike.
            IncreaseScanEvent increaseScanEvent = new IncreaseScanEvent(1001);
            increaseScanEvent.setAddedPics(addedPics);
            increaseScanEvent.setRemovedPics(removedPics);
            EventBus.getDefault().post(increaseScanEvent);
        }
    }
}
