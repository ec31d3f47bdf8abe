package com.cyroren.gallery.service;

import android.os.Environment;
import android.os.FileObserver;

import java.io.File;

public class PhotoObserver extends FileObserver {

    private int mask;
    private String watchedPath;

    public PhotoObserver(String path, int mask) {
        super(path, mask);
        this.watchedPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        // Event paths are relative to the watched folder, and null for an event on the folder
        // itself. Only deletions under a path containing the DCIM directory name reach the
        // handler; other events are dropped.
        if (path == null || !(watchedPath + File.separator + path).contains(Environment.DIRECTORY_DCIM)) {
            return;
        }
        switch (event) {
            case FileObserver.DELETE:
                PhotoEventHandler.getInstance().onPhotoEvent(path,event);
                break;
        }
    }
}
