/*
 * A plain value object for one grid cell. It holds two indexes into the grouped data, so the grid
 * can turn a flat position into a group and a picture within it.
 */
package com.cyroren.gallery.model;

/**
 * A cell of the date-grouped grid: the group (itemInAlbumPos) and the picture inside it
 * (itemPicPosInAlbum). itemType is 0 for a date cell, 1 for a picture, 2 for a filler.
 */
public class PicInAlbumPos {
    public int itemType;
    public int itemInAlbumPos;
    public int itemPicPosInAlbum;

    /**
     * itemType keeps its default of 0 here, so a cell built this way counts as a date cell unless
     * its type is set afterwards.
     */
    public PicInAlbumPos(int itemInAlbumPos, int itemPicPosInAlbum) {
        this.itemInAlbumPos = itemInAlbumPos;
        this.itemPicPosInAlbum = itemPicPosInAlbum;
    }

    public PicInAlbumPos(int itemType, int itemInAlbumPos, int itemPicPosInAlbum) {
        this.itemType = itemType;
        this.itemInAlbumPos = itemInAlbumPos;
        this.itemPicPosInAlbum = itemPicPosInAlbum;
    }
}
