/*
 * Drives GalleryCache from getInstance directly, using Bundles of parcelable AlbumDto lists. Each
 * load, update or removal is given the key under which its list sits. Every test loads its lists
 * before acting on them, and the assertions read the cache back through its getters.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cyroren.gallery.host.ApiStandIn;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The album lists the cache keeps: loading them while changes are recorded, and changing or removing one album. */
@RunWith(RobolectricTestRunner.class)
public class GalleryCacheTest {

    @BeforeClass
    public static void startApi() {
        // ApiStandIn.start runs once for the class, before any test touches the cache.
        ApiStandIn.start();
    }

    @Test
    public void moreAlbumsThanOneQueueHoldLoadWhileChangesAreRecorded() {
        ArrayList<AlbumDto> stories = new ArrayList<>();
        ArrayList<AlbumDto> travels = new ArrayList<>();
        // 150 albums of each of two types, each album holding one photo.
        for (int i = 0; i < 150; i++) {
            stories.add(album("story" + i, 0, 1003, 1));
            travels.add(album("travel" + i, 0, 1002, 1));
        }
        GalleryCache cache = GalleryCache.getInstance();
        // Recording is switched off in finally, so a failed load does not leave the cache
        // recording for later work.
        cache.setRecordChanges(true);
        try {
            cache.loadTimeAlbums(bundle("story", stories), "story");
            cache.loadLocationAlbums(bundle("travel", travels), "travel");
        } finally {
            cache.setRecordChanges(false);
        }
        // All 150 albums of each type must reach their lists even though recording was on during
        // the loads.
        assertEquals(150, cache.getTimeAlbums().size());
        assertEquals(150, cache.getLocationAlbums().size());
    }

    @Test
    public void updatedAlbumHoldsExactlyTheIncomingPhotos() {
        GalleryCache cache = GalleryCache.getInstance();
        // The album is loaded with row id 7 and two photos, and both updates use that same id and
        // album id.
        cache.loadPersonAlbums(bundle("self", new ArrayList<>(List.of(album("a", 7, 1004, 2)))), "self");

        Bundle longer = new Bundle();
        longer.putParcelable("album", album("a", 7, 1004, 3));
        cache.updateAlbum(longer, 1004, "album", false);
        assertEquals(3, cache.getPersonAlbums().get(0).getPics().size());

        Bundle shorter = new Bundle();
        shorter.putParcelable("album", album("a", 7, 1004, 1));
        // Going from three photos to one must shrink both the list and pic_cnt to one, so an
        // update replaces the photos rather than merging them.
        cache.updateAlbum(shorter, 1004, "album", false);
        assertEquals(1, cache.getPersonAlbums().get(0).getPics().size());
        assertEquals(1, cache.getPersonAlbums().get(0).getPic_cnt());
    }

    @Test
    public void removingAnUnsavedAlbumLeavesTheOtherUnsavedOnes() {
        GalleryCache cache = GalleryCache.getInstance();
        // Both albums have row id 0, so the removal must tell them apart by something other than
        // the row id, and only a may go.
        cache.loadPersonAlbums(bundle("self", new ArrayList<>(List.of(album("a", 0, 1004, 1), album("b", 0, 1004, 1)))), "self");

        Bundle removed = new Bundle();
        removed.putParcelable("album", album("a", 0, 1004, 1));
        cache.removeAlbum(removed, 1004, "album");
        assertEquals(1, cache.getPersonAlbums().size());
        assertEquals("b", cache.getPersonAlbums().get(0).getAlbumId());
    }

    private static Bundle bundle(String key, ArrayList<AlbumDto> albums) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(key, albums);
        return bundle;
    }

    /**
     * Photos get media ids 1 up to photos and paths built from the album id and index, so two
     * albums never share a path; pic_cnt matches the list.
     */
    private static AlbumDto album(String albumId, int id, int type, int photos) {
        AlbumDto album = new AlbumDto();
        album.setAlbumId(albumId);
        album.setId(id);
        album.setType(type);
        album.setName(albumId);
        List<PicInfoDto> pics = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            PicInfoDto pic = new PicInfoDto();
            pic.setImage_id(i + 1);
            pic.setPath("/sdcard/DCIM/Camera/" + albumId + i + ".jpg");
            pics.add(pic);
        }
        album.setPics(pics);
        album.setPic_cnt(photos);
        return album;
    }
}
