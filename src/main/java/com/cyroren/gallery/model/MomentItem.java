/*
 * A plain mutable holder for one list row. itemType decides which of the other fields a reader
 * should look at.
 */
package com.cyroren.gallery.model;

import com.cyroren.gallery.service.dto.AlbumDto;

/**
 * One row of the moment list: a month label (itemType 1001/1002, with month, timeOrDesc and
 * location) or an album (itemType 101-106, with album and timeOrDesc).
 */
public class MomentItem {
    public int itemType;
    public AlbumDto album;
    public String month;
    public String timeOrDesc;
    public String location;
}
