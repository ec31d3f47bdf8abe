/*
 * Carries a source string, which AlbumFragment only writes to the debug log.
 */
package com.cyroren.gallery.event;

public class event_fragment_album_get_album_list {
    public String source;
    
    public event_fragment_album_get_album_list(String source) {
        this.source = source;
    }
}
