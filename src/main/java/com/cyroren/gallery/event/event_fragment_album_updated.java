/*
 * Carries a replacement AlbumDto. The no-argument constructor leaves album null, and AlbumFragment
 * ignores an update that carries a null album.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.AlbumDto;

public class event_fragment_album_updated {
    public AlbumDto album;

    public event_fragment_album_updated(AlbumDto album) {
        this.album = album;
    }
    
    public event_fragment_album_updated() {
    }
}
