/*
 * Handler subclass that declares album message codes 2001 to 2005 and can hold a BaseActivity.
 * handleMessage has an empty body, so a message delivered to it has no effect.
 */
package com.cyroren.gallery.fragment;

import android.os.Handler;
import android.os.Message;

import com.cyroren.gallery.activity.BaseActivity;

public class AlbumHandler extends Handler {
    public static final int MSG_ALBUM_LOAD = 2001;
    public static final int MSG_ALBUM_CREATE = 2002;
    public static final int MSG_ALBUM_UPDATE = 2003;
    public static final int MSG_ALBUM_REMOVE = 2004;
    public static final int MSG_ALBUM_REFRESH = 2005;

    private BaseActivity activity;

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so either
     * constructor must run on a thread that has one.
     */
    public AlbumHandler() {
    }

    public AlbumHandler(BaseActivity baseActivity) {
        super();
        activity = baseActivity;
    }


    @Override
    public void handleMessage(Message msg) {
    }
}
