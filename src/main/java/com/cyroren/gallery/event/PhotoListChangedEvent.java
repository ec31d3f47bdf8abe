/*
 * Mutable event describing a change to the photo list: an int type plus separate lists for added,
 * removed and updated pictures, all set through setters after the default constructor. The setters
 * store the caller's list references directly, so a receiver sees the same list objects the sender
 * built.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

public class PhotoListChangedEvent {

    private int type;
    private List<PicInfoDto> addedPics;
    private List<PicInfoDto> removedPics;
    /**
     * Each of the three lists is independent, so a receiver must null-check every one it reads.
     */
    private List<PicInfoDto> updatedPics;

    /**
     * Unset lists are null and type defaults to 0.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PicInfoDto> getAddedPics() {
        return addedPics;
    }

    public void setAddedPics(List<PicInfoDto> addedPics) {
        this.addedPics = addedPics;
    }

    public List<PicInfoDto> getRemovedPics() {
        return removedPics;
    }

    public void setRemovedPics(List<PicInfoDto> removedPics) {
        this.removedPics = removedPics;
    }

    public List<PicInfoDto> getUpdatedPics() {
        return updatedPics;
    }

    public void setUpdatedPics(List<PicInfoDto> updatedPics) {
        this.updatedPics = updatedPics;
    }
}
