/*
 * Builds the first set of automatic albums from the valid photos in GalleryCache, but only when
 * constructed with ACTION_AUTO_ALBUM; any other action makes run do nothing. Story albums and then
 * travel albums are built from the same photo snapshot, and each non-empty result is handed to
 * GalleryCache inside a Bundle. A single flushAlbumAdds commits both batches before an
 * InstallStartEvent is posted. The highest image id across the built albums is stored as
 * last_photo_id in the user_auth preferences, which IncreaseImputeRunnable later reads to find
 * photos not yet placed in albums.
 */
package com.cyroren.gallery.service.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyroren.gallery.R;
import com.cyroren.gallery.event.InstallStartEvent;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.album.AlbumHelper;
import com.cyroren.gallery.service.album.StoryAlbumBuilder;
import com.cyroren.gallery.service.album.TravelAlbumBuilder;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class AutoAlbumRunnable implements Runnable {
    /**
     * Action codes passed to the constructor; run compares only against ACTION_AUTO_ALBUM.
     */
    public static final int ACTION_AUTO_ALBUM = 3001;
    public static final int ACTION_UPDATE_ALBUM = 3002;

    private Context context;
    private static final String TAG = "AutoAlbumRunnable";
    private int action = 0;
    private int pendingCount = 0;

    private List<PicInfoDto> photos;
    public AutoAlbumRunnable(Context context, int action){
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        if(action == ACTION_AUTO_ALBUM) {
            createAutoAlbums();
        }
    }

    private void createAutoAlbums(){
        Logger.debug("install", "init atuo album");
        // Extract story albums.
        String[] storyGalleryNames = context.getResources().getStringArray(R.array.story_gallery_name);
        // Kept in a field so that the story and travel builders both work on the same snapshot.
        photos = GalleryCache.getInstance().getValidPics();
        List<AlbumDto> storyAlbums = StoryAlbumBuilder.buildStoryAlbums(photos, Arrays.asList(storyGalleryNames), AlbumHelper.loadSavedLocations(context));
        if(storyAlbums != null && storyAlbums.size() > 0) {
            Bundle bundle = new Bundle();
            // The raw cast requires the builder to return an ArrayList, and the Bundle key must
            // match the key passed to loadTimeAlbums.
            bundle.putParcelableArrayList("story", (ArrayList)storyAlbums);
            GalleryCache.getInstance().loadTimeAlbums(bundle, "story");
        }

        // Extract travel albums.
        String[] travelGalleryNames = context.getResources().getStringArray(R.array.travel_gallery_name);
        Vector<String> savedLocations = AlbumHelper.loadSavedLocations(context);
        List<AlbumDto> travelAlbums = TravelAlbumBuilder.buildTravelAlbums(photos, savedLocations, travelGalleryNames);
        if(travelAlbums != null && travelAlbums.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("travel", (ArrayList)travelAlbums);
            GalleryCache.getInstance().loadLocationAlbums(bundle, "travel");
        }

        // commit the new albums and broadcast the album created event.
        GalleryCache.getInstance().flushAlbumAdds();
        InstallStartEvent installStartEvent = new InstallStartEvent(1003);
        EventBus.getDefault().post(installStartEvent);

        // Starts at 0 and keeps the largest image id seen. For example, albums holding ids 12, 40
        // and 7 store 40, and with no albums at all 0 is stored.
        long lastPhotoId = 0L;
        if(storyAlbums != null) {
            for (AlbumDto album : storyAlbums) {
                List<PicInfoDto> pics = album.getPics();
                for (PicInfoDto pic : pics) {
                    if (pic.getImage_id() > lastPhotoId)
                        lastPhotoId = pic.getImage_id();
                }
            }
        }

        if(travelAlbums != null) {
            for (AlbumDto album : travelAlbums) {
                List<PicInfoDto> pics = album.getPics();
                for (PicInfoDto pic : pics) {
                    if (pic.getImage_id() > lastPhotoId)
                        lastPhotoId = pic.getImage_id();
                }
            }
        }

        // commit writes synchronously, so the value is saved before run returns.
        SharedPreferences pref = context.getSharedPreferences("user_auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong("last_photo_id", lastPhotoId);
        edit.commit();
    }
}
