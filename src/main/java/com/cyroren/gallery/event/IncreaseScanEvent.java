/*
 * Carries an incremental-scan notification whose type is fixed by the constructor, plus lists of
 * added and removed pictures attached afterwards through setters. The constructor stores any int
 * without checking it against the TYPE_ codes, and the getters return the stored list references
 * as they are.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

/**
 * 增量扫描事件
 */
public class IncreaseScanEvent {
    /**
     * Type codes for the constructor; the sequence runs 1001, 1002, 1003 and then 1005.
     */
    public static final int TYPE_ADD = 1001;
    public static final int TYPE_UPDATE = 1002;
    public static final int TYPE_REMOVE = 1003;
    public static final int TYPE_RESET = 1005;

    private int type;
    private List<PicInfoDto> addedPics;
    private List<PicInfoDto> removedPics;

    public IncreaseScanEvent(int type) {
        this.type = type;
    }

    /**
     * Lists are null until setAddedPics or setRemovedPics sets them.
     */
    public int getType() {
        return type;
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
}
