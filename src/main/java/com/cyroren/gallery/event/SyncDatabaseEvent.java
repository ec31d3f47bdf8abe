/*
 * A one-field event: the int given to the constructor is kept and is read back through getWhat.
 */
package com.cyroren.gallery.event;

/**
 * 同步数据库事件: what names the queue of GalleryCache to write (1001-1008).
 */
public class SyncDatabaseEvent {

    private int what;

    public SyncDatabaseEvent(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
