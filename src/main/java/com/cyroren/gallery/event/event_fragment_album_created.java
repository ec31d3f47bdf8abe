/*
 * Carries a newly created AlbumDto; AlbumFragment puts it at the top unless that album id is
 * already listed.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.AlbumDto;

public class event_fragment_album_created {
    public AlbumDto album;
    
    public event_fragment_album_created(AlbumDto album) {
        this.album = album;
    }
    
}
