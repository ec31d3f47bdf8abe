/*
 * Plain event carrier holding an int type and lists of albums and moment items, each read and
 * written through a getter and setter pair. type is 0 until setType runs, and no setter checks its
 * argument or copies the list it stores.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.model.MomentItem;
import com.cyroren.gallery.service.dto.AlbumDto;

import java.util.List;

/**
 * Both lists stay null until set.
 */
public class ImputeMomentEvent {

    private int type;
    private List<AlbumDto> albums;
    private List<MomentItem> moments;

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

    public void setMoments(List<MomentItem> moments) {
        this.moments = moments;
    }

    public List<MomentItem> getMoments() {
        return moments;
    }
}
