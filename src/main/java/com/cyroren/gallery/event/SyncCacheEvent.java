package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

/**
 * 同步缓存内容事件
 */
public class SyncCacheEvent {
    public static final int SYNC_PICS = 2001;
    public static final int SYNC_ALBUMS = 2002;
    public static final int SYNC_ALL = 2003;
    public static final int SYNC_CLEAR = 2004;

    /**
     * Both lists hold PicInfoDto, albums included. The type is fixed at construction and read
     * through getWhat(). The lists stay null until set.
     */
    private List<PicInfoDto> pics;
    private List<PicInfoDto> albums;
    private int type;

    public SyncCacheEvent(int type) {
        this.type = type;
    }

    public List<PicInfoDto> getAddedPics() {
        return pics;
    }

    public void setScanData(List<PicInfoDto> pics) {
        this.pics = pics;
    }

    public List<PicInfoDto> getRemovedPics() {
        return albums;
    }

    public void setScanExtra(List<PicInfoDto> albums) {
        this.albums = albums;
    }

    public int getWhat() {
        return type;
    }
}
