/*
 * Drives the started app to its albums tab and checks that the blank view shows. It then posts an
 * album-created event on EventBus's default bus, carrying every valid picture from GalleryCache.
 * The tab must swap its blank view for the list and show the new album's name exactly once.
 */
package com.cyroren.gallery;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cyroren.gallery.event.event_fragment_album_created;
import com.cyroren.gallery.service.GalleryCache;
import com.cyroren.gallery.service.dto.AlbumDto;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.ArrayList;

/** The albums tab, blank on three photos of one afternoon, when an album is made while it shows. */
public class AlbumsTabTest extends StartedApp {

    @Test
    public void albumMadeWhileTheTabIsBlankShowsInItsList() throws Exception {
        startApp();
        tab(1);
        phone.run(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.blank_view).getVisibility());

        AlbumDto album = new AlbumDto();
        album.setAlbumId("made-now");
        album.setName("西湖一日");
        // A new list is built from the cache's pictures, so the event's album does not hold the
        // cache's own list.
        album.setPics(new ArrayList<>(GalleryCache.getInstance().getValidPics()));
        EventBus.getDefault().post(new event_fragment_album_created(album));
        phone.run(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rw_list).getVisibility());
        assertEquals(1, shown(main, "西湖一日"));
    }
}
