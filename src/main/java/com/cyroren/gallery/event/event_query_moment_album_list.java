package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.AlbumDto;

import java.util.List;

public class event_query_moment_album_list {
    /**
     * a(int) sets the type and a(List) the albums. b() returns the albums, which are null until
     * set.
     */
    private int type;
    private List<AlbumDto> albums;

    public int a() {
        return type;
    }

    public void a(int type) {
        this.type = type;
    }

    public List<AlbumDto> b() {
        return albums;
    }

    public void a(List<AlbumDto> albums) {
        this.albums = albums;
    }
}
