/*
 * A bound service whose binder lets clients trigger an album check through AlbumListener. onCreate
 * builds a cached thread pool and initializes LitePal. The Service lifecycle runs onCreate before
 * onBind, so both are ready when checkAlbum is called. checkAlbum queues a task that loads every
 * stored PicInfoDto and then queues a geo task and a save task over that same list. loadImages
 * reads JPEG entries from MediaStore into DTOs. needsRescan judges from counts and missing city
 * data whether stored records look incomplete.
 */
package com.cyroren.gallery.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cyroren.gallery.service.storage.StoragePaths;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.service.executor.PhotoThreadFactory;
import com.cyroren.gallery.service.executor.PicInfoSaveTask;
import com.cyroren.gallery.service.executor.PicInfoGeoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class PhotoService2 extends Service {

    private static final String TAG = "PhotoService2";
    /**
     * Assigned in onCreate; checkAlbum depends on it being set.
     */
    private ExecutorService executor;
    /**
     * Binder calls arrive on a binder thread, and checkAlbum only queues work, so the remote
     * caller returns at once.
     */
    private final AlbumListener.Stub binder = new AlbumListener.Stub() {
        @Override
        public void checkAlbum() throws RemoteException {
            Log.d(TAG,"begin check album");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The database read happens on a pool thread rather than on the binder thread.
                    List<PicInfoDto> daos = DataSupport.findAll(PicInfoDto.class);
                    // Both tasks receive the same list instance. A cached pool starts a new thread
                    // when none is idle, so they may run at the same time in no fixed order.
                    executor.execute(new PicInfoGeoTask(daos));
                    executor.execute(new PicInfoSaveTask(daos));
                }
            });

        }
    };
    @Override
    public void onCreate() {
        // A cached pool reuses idle threads and otherwise grows without a limit.
        executor = Executors.newCachedThreadPool(new PhotoThreadFactory());
        // LitePal must be initialized before the DataSupport query inside checkAlbum.
        LitePalApplication.initialize(getApplicationContext());
        Log.d(TAG,"application init finished");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns true when fewer than half of daos are present, for example 100 against 49, since 49
     * < 50. It also returns true when at least 80% have coordinates but no city. With both lists
     * empty, 0 < 0 fails, but 0 >= 0 holds, so the result is true. Otherwise it returns true only
     * if no storage paths are found.
     */
    private boolean needsRescan(List<PicInfoDto> daos, List<PicInfoDto> all) {
        if (all == null || all.size() < daos.size() * 0.5) {
            return true;
        }
        int count = 0;
        for (int i = 0; i < all.size(); i++) {
            PicInfoDto photo = all.get(i);
            // A magnitude above 1 on both axes counts as a real location; near-zero values are
            // treated as absent.
            if (Math.abs(photo.getLat()) > 1 && Math.abs(photo.getLon()) > 1 && TextUtils.isEmpty(photo.getCity())) {
                count++;
            }
        }
        if (count >= all.size() * 0.8f) {
            return true;
        } else {
            Vector<String> storages = StoragePaths.list(this);
            return storages == null || storages.size() == 0;
        }
    }

    private List<PicInfoDto> loadImages() {
        ContentResolver mContentResolver = getContentResolver();
        List<PicInfoDto> mPicList = new ArrayList<>();
        // Selects JPEGs with a positive modification time, newest taken first.
        Cursor cursor = mContentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.LONGITUDE,
                        MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_TAKEN,
                }, "(" + MediaStore.Images.Media.MIME_TYPE + "=? ) and " + MediaStore.Images.Media.DATE_MODIFIED + "> ?",
                new String[]{
                        "image/jpeg", String.valueOf(0)
                }, MediaStore.Images.Media.DATE_TAKEN + " desc ");
        // A null cursor yields null rather than an empty list, which needsRescan treats as needing
        // a rescan.
        if (cursor == null) {
            return null;
        } else {
            while (cursor.moveToNext()) {
                PicInfoDto photo = new PicInfoDto();

                photo.setImageTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                // Coordinates are copied only when non-zero (negative ones are west or south), so
                // zero keeps the DTO default.
                if (cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)) != 0f) {
                    photo.setLon(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
                }
                if (cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)) != 0f) {
                    photo.setLat(cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
                }
                String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                photo.setImage_id(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                // DATE_MODIFIED is in seconds, so 1500000000 becomes 1500000000000 ms.
                photo.setFileCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000);
                // Size columns are read only on API 16 and above; on older versions the DTO keeps
                // its default size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    photo.setWidth(width);
                    photo.setHeight(height);
                }

                // A null path leaves the flag and path at their DTO defaults.
                if (photoPath != null) {
                    // Matching is case-insensitive anywhere in the path, so
                    // /storage/emulated/0/DCIM/Camera/a.jpg gets flag 1.
                    if (photoPath.toLowerCase().contains("/dcim")) {
                        photo.setFlag(1);
                    } else {
                        photo.setFlag(0);
                    }
                    photo.setPath(photoPath);
                }


                mPicList.add(photo);
            }
            cursor.close();
        }
        return mPicList;
    }


}
