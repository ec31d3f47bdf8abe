package com.cyroren.gallery.event;

import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

/**
 * 增量扫描事件
 */
public class IncreaseScanEvent {
    /**
     * Type codes skip 1004, so test against these constants rather than a range.
     */
    public static final int TYPE_ADD = 1001;
    public static final int TYPE_UPDATE = 1002;
    public static final int TYPE_REMOVE = 1003;
    public static final int TYPE_RESET = 1005;

    private int type;
    private List<PicInfoDto> addedPics;
    private List<PicInfoDto> changedPics;

    public IncreaseScanEvent(int type) {
        this.type = type;
    }

    /**
     * Getters: a() type, b() added pics, c() changed pics. Lists are null until a(List) or b(List)
     * sets them.
     */
    public int a() {
        return type;
    }

    public List<PicInfoDto> b() {
        return addedPics;
    }

    public void a(List<PicInfoDto> addedPics) {
        this.addedPics = addedPics;
    }

    public List<PicInfoDto> c() {
        return changedPics;
    }

    public void b(List<PicInfoDto> changedPics) {
        this.changedPics = changedPics;
    }
}
