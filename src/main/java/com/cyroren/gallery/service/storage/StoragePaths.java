/*
 * Derives each volume's root by cutting the app's external files dir on that volume at its
 * Android/data segment.
 */
package com.cyroren.gallery.service.storage;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.Vector;

/**
 * Root paths of the mounted storage volumes (internal and removable).
 */
public class StoragePaths {

    private static final String APP_DIR = "/Android/data/";

    /**
     * A volume that is not mounted has no files dir, so it is left out.
     */
    public static Vector<String> list(Context context) {
        Vector<String> paths = new Vector<>();
        // Returns one entry per volume, with null for a volume that is not available.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // For example, /storage/sdcard1/Android/data/pkg/files becomes /storage/sdcard1. A
            // path without the segment, or with it at index 0, is kept whole.
            int end = path.indexOf(APP_DIR);
            paths.add(end > 0 ? path.substring(0, end) : path);
        }
        return paths;
    }
}
