/*
 * Asks for a recommended name for every cached time and location album and writes accepted names
 * back through GalleryCache. For each album it sorts the pictures oldest first and turns each one
 * into a PoiInfo. That holds city, street and POI type when a city is known, plus the capture time
 * in seconds. The list goes to AlbumNameService with a callback. Each callback adds one to
 * doneCount, and when the count reaches the number of albums, the album updates held in the cache
 * are flushed to the database.
 */
package com.cyroren.gallery.service.executor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyroren.gallery.remote.AlbumNameService;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumNameRunnable implements Runnable {

    private static final String TAG = "AlbumNameRunnable";

    /**
     * Shared by every callback from one run and compared with the total album count to decide when
     * to flush.
     */
    private int doneCount;

    private Context context;

    public AlbumNameRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        List<AlbumDto> timeAlbum = GalleryCache.getInstance().getTimeAlbums();
        List<AlbumDto> locationAlbum = GalleryCache.getInstance().getLocationAlbums();
        final List<AlbumDto> allAlbums = new ArrayList<>();
        allAlbums.addAll(timeAlbum);
        allAlbums.addAll(locationAlbum);
        if(allAlbums.size() != 0){
            for(final AlbumDto album : allAlbums){
                List<AlbumNameService.PoiInfo> infos = new ArrayList<>();
                // Sorts the album's own picture list in place, ascending by image time.
                Collections.sort(album.getPics(), new Comparator<PicInfoDto>() {
                    @Override
                    public int compare(PicInfoDto o1, PicInfoDto o2) {
                        return compareImageTime(o1, o2);
                    }

                    public int compareImageTime(PicInfoDto o1, PicInfoDto o2) {
                        return o1.getImageTime() == o2.getImageTime()
                                ? 0 : (o1.getImageTime() > o2.getImageTime()
                                ? 1 : -1);
                    }
                });
                for (PicInfoDto pic : album.getPics()) {
                    AlbumNameService.PoiInfo info = new AlbumNameService.PoiInfo();
                    if(!TextUtils.isEmpty(pic.getCity())){
                        info.city = pic.getCity();
                        info.poiName = pic.getStreet();
                        info.poiType = pic.getPoiType();
                    }

                    // Converts milliseconds to seconds, e.g. 1500000000123 becomes 1500000000.
                    info.date = pic.getImageTime() / 1000;
                    infos.add(info);
                }
                AlbumNameService.requestAlbumName(2,
                        infos,
                        context,
                        new AlbumNameService.AlbumNameCallback() {
                            @Override
                            public void onAlbumNameResult(String recommondName) {
                                Logger.debug(TAG,"get album name:" + recommondName);
                                // A null or empty name leaves the album unchanged but still counts
                                // toward doneCount below.
                                if(!TextUtils.isEmpty(recommondName)){
                                    album.setName(recommondName);
                                    Bundle data = new Bundle();
                                    data.putParcelable("album", album);
                                    GalleryCache.getInstance().updateAlbum(data, album.getType(), "album", true);
                                }
                                doneCount++;
                                if(doneCount >= allAlbums.size()){
                                    Logger.debug(TAG, "update album name sync to db");
                                    GalleryCache.getInstance().flushAlbumUpdates();
                                }
                            }
                        });
            }
        }
    }
}
