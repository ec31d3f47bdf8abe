/*
 * Requests a synchronization of cached content. The type, normally one of the four SYNC_ codes, is
 * fixed by the constructor and cannot change later, while the added and removed picture lists are
 * attached afterwards through setters. The getters return the stored references without copying.
 */
package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

/**
 * 同步缓存内容事件
 */
public class SyncCacheEvent {
    /**
     * Consecutive codes 2001 to 2004, kept apart from the 1001-based codes used by the other event
     * classes.
     */
    public static final int SYNC_PICS = 2001;
    public static final int SYNC_ALBUMS = 2002;
    public static final int SYNC_ALL = 2003;
    public static final int SYNC_CLEAR = 2004;

    /**
     * The type is fixed at construction and read through getType(). The lists stay null until
     * set.
     */
    private List<PicInfoDto> addedPics;
    private List<PicInfoDto> removedPics;
    private int type;

    public SyncCacheEvent(int type) {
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

    public int getType() {
        return type;
    }
}
