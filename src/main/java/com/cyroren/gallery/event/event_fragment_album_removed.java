/*
 * Carries the id of an album that AlbumFragment removes from its list.
 */
package com.cyroren.gallery.event;

public class event_fragment_album_removed {
    public String albumId;
    
    public event_fragment_album_removed(String albumId) {
        this.albumId = albumId;
    }
}
