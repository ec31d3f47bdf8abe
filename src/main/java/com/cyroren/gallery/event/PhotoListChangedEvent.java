package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

public class PhotoListChangedEvent {

    private int type;
    private List<PicInfoDto> addedPics;
    private List<PicInfoDto> removedPics;
    private List<PicInfoDto> updatedPics;

    /**
     * Getters: b() added, c() removed, d() updated. Setters: a(List) added, b(List) removed,
     * c(List) updated. Unset lists are null and type defaults to 0.
     */
    public int a() {
        return type;
    }

    public void a(int type) {
        this.type = type;
    }

    public List<PicInfoDto> b() {
        return addedPics;
    }

    public void a(List<PicInfoDto> addedPics) {
        this.addedPics = addedPics;
    }

    public List<PicInfoDto> c() {
        return removedPics;
    }

    public void b(List<PicInfoDto> removedPics) {
        this.removedPics = removedPics;
    }

    public List<PicInfoDto> d() {
        return updatedPics;
    }

    public void c(List<PicInfoDto> updatedPics) {
        this.updatedPics = updatedPics;
    }
}
