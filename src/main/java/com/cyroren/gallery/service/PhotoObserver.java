package com.cyroren.gallery.service;

import android.os.Environment;
import android.os.FileObserver;

public class PhotoObserver extends FileObserver {

    private int mask;

    public PhotoObserver(String path, int mask) {
        super(path, mask);
    }

    @Override
    public void onEvent(int event, String path) {
        // Only deletions under a path containing the DCIM directory name reach the handler; other
        // events are dropped.
        if (!path.contains(Environment.DIRECTORY_DCIM)) {
            return;
        }
        switch (event) {
            case FileObserver.DELETE:
                PhotoEventHandler.getInstance().onPhotoEvent(path,event);
                break;
        }
    }
}
