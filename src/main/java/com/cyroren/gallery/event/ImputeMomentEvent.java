package com.cyroren.gallery.event;

import com.cyroren.gallery.model.MomentItem;
import com.cyroren.gallery.service.dto.AlbumDto;

import java.util.List;

/**
 * a(int) sets the type, a(List) the albums and b(List) the moments. Both lists stay null until
 * set.
 */
public class ImputeMomentEvent {

    private int type;
    private List<AlbumDto> albums;
    private List<MomentItem> moments;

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

    public void b(List<MomentItem> moments) {
        this.moments = moments;
    }

    public List<MomentItem> getMoments() {
        return moments;
    }
}
