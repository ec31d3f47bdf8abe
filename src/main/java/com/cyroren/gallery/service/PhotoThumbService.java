/*
 * Bound service that writes a thumbnail for each of a batch of image paths into an output folder,
 * naming each thumbnail after its source file. The binder call starts a new thread and returns at
 * once, and the thread decodes and saves each image. When the batch is done the thread calls
 * stopSelf.
 */
package com.cyroren.gallery.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyroren.gallery.utils.BitmapUtils;
import com.cyroren.gallery.utils.DisplayUtils;
import com.cyroren.gallery.utils.FileUtils;

import java.io.File;

/**
 * 生成缩略图的服务
 */

public class PhotoThumbService extends Service {
    @Override public IBinder onBind(Intent intent) {
        return thumbBinder;
    }

    private final PhotoThumbAction.Stub thumbBinder = new PhotoThumbAction.Stub() {
        @Override public void generateThumbs(final String[] paths, final String outPath)
                throws RemoteException {
            Thread t=new Thread(new Runnable() {
                @Override public void run() {
                    int width = DisplayUtils.getScreenSize(PhotoThumbService.this).x;
                    // The target edge is 40% of the screen width, clamped to 300..400, or 400 when
                    // the width is 0. For example, 1080 gives 432, clamped to 400, and 720 gives
                    // 288, raised to 300.
                    int realWidth =
                            width == 0 ? 400 : (int) (width
                                    * 0.4f);
                    if (realWidth < 300) {
                        realWidth = 300;
                    }

                    if (realWidth > 400) {
                        realWidth = 400;
                    }

                    for (int i = 0; i < paths.length; i++) {
                        String path = paths[i];
                        if (FileUtils.isValidFile(path)) {
                            File f = new File(path);
                            if (f == null) continue;

                            String filename = f.getName();
                            String thumbFileName = outPath + File.separator + filename;
                            File thumbFile = new File(thumbFileName);
                            // An existing thumbnail is left as it is, so calling again with the
                            // same batch skips the work already done.
                            if (thumbFile.exists()) {
                                continue;
                            }

                            Bitmap bmp = BitmapUtils.decodeBitmap(path, realWidth, realWidth);
                            // An image that fails to decode is skipped without a file being
                            // written.
                            if (bmp != null) FileUtils.saveBitmap(thumbFileName, bmp);
                        }
                    }

                    stopSelf();
                }
            });
            t.start();
        }
    };
}
