/*
 * Mutable event that pairs an int type, 0 until setType runs, with an album list. Both values go
 * in through setters and come back out through getters as the same references.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.AlbumDto;

import java.util.List;

public class event_query_moment_album_list {
    /**
     * The albums are null until set.
     */
    private int type;
    private List<AlbumDto> albums;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AlbumDto> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumDto> albums) {
        this.albums = albums;
    }
}
