/*
 * Keeps the one Application object in a static field, so any code can reach the app context and
 * the directory paths. onCreate fills both before any screen starts. The object also stays
 * subscribed to the default EventBus for the whole process and shows toast-type error events on
 * the main thread. Three directories sit under the app's external files area, and one sits in the
 * public DCIM folder.
 */
package com.cyroren.gallery.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.cyroren.gallery.event.event_errors;
import com.cyroren.gallery.utils.Logger;
import com.cyroren.gallery.utils.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePalApplication;

/**
 * The application: sets up the database, the image pipeline, the toast handler and the
 * directories the app writes to, once per process.
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    /**
     * Set first thing in onCreate. Before that, getInstance returns null and getAppContext throws
     * a NullPointerException.
     */
    private static BaseApplication instance;

    public static int columnCount;

    /**
     * Never set in the app, so it stays false.
     */
    public boolean ready;

    private String thumbsDir;
    private String photosDir;
    private String videosDir;
    private String leyuPhotoDir;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Shows the message as a toast; may be called from any thread.
     */
    public static void logToastMessage(String message) {
        ToastUtils.showToast(message, false);
    }

    public static void log(String message) {
        Logger.debug(TAG, message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The libraries are set up before anything can query the database, load a picture or show
        // a toast.
        LitePalApplication.initialize(this);
        Fresco.initialize(this);
        ToastUtils.init(this);
        // This class never unregisters, so onError receives events for as long as the process
        // lives.
        EventBus.getDefault().register(this);

        // The paths are worked out once, here. The getters return these strings and do not look at
        // the folders again.
        thumbsDir = makeDir(getExternalFilesDir(null), "thumbs");
        photosDir = makeDir(getExternalFilesDir(null), "photos");
        videosDir = makeDir(getExternalFilesDir(null), "videos");
        // Saved videos go to a public folder, where the phone's gallery apps see them.
        leyuPhotoDir = makeDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gallery");
    }

    /**
     * The login and share failures posted by the activities are shown here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(event_errors error) {
        // Events with any other code are ignored here.
        if (error.code == event_errors.TYPE_TOAST) {
            error.showToast();
        }
    }

    private static String makeDir(File parent, String name) {
        File dir = new File(parent, name);
        // mkdirs returns false when the folder already exists, so its result is not used, and the
        // path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getThumbsDir() {
        return thumbsDir;
    }

    public String getPhotosDir() {
        return photosDir;
    }

    public String getVideosDir() {
        return videosDir;
    }

    public String getLeyuPhotoDir() {
        return leyuPhotoDir;
    }

    /**
     * Ends the process; MainActivity calls it on a second BACK.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Process.killProcess(Process.myPid());
    }
}
