// Host stand-in for the phone around the app under Robolectric: photos, services, permission answers, activity starts and returns.
package com.cyroren.gallery.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what a phone does for the app: its photo library is a folder, bindService reaches the app's services, the user
 * grants the permissions the app asks for, its media player plays the app's sounds, an activity the app starts is
 * created and shown in front, and when the front activity finishes the one below it comes back, with the result when
 * it started the finished one for a result.
 * The folder is the camera's: it appears as DCIM/Camera of the phone's storage (a link to it), which is where the
 * app looks for camera photos. With a state folder, the phone keeps the app's data (databases, preferences, files)
 * and the media ids there from one start (one process) to the next.
 */
public class Phone {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File state;
    private ActivityController<? extends Activity> front;
    /** The activities below the front one, the last shown on top. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    /** The request code each shown activity was started with (-1: not for a result). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private int pendingRequestCode = -1;
    private ShadowActivity.PermissionsRequest answered;
    private Intent pending;
    private Bitmap frame;

    /** Points MediaStore at the folder and lets bindService reach the app's services. */
    public Phone(File photos) throws Exception {
        this(photos, null);
    }

    /**
     * As {@link #Phone(File)}; a non-null state folder first gives the app the data {@link #saveState()} kept there,
     * as a new process of an installed app finds it. Call it before the app is launched.
     */
    public Phone(File photos, File state) throws Exception {
        this.state = state;
        File storage = state != null ? new File(state, "sdcard") : Environment.getExternalStorageDirectory();
        Path camera = new File(storage, Environment.DIRECTORY_DCIM + "/Camera").toPath();
        Files.createDirectories(camera.getParent());
        Files.deleteIfExists(camera);
        Files.createSymbolicLink(camera, photos.getAbsoluteFile().toPath());
        if (state != null) {
            MediaStoreStandIn.loadIds(new File(state, "media-ids.properties"));
            for (String[] dir : appDirs()) {
                copy(new File(state, dir[0]), new File(dir[1]));
            }
        }
        MediaStoreStandIn.install(camera.toFile());
        HostServices.install(app);
        // The phone's media player plays any sound the app gives it (the host's knows none of its own).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The graphics runtime looks up its NIO buffer classes once, on the first thread that needs them; a buffer
        // copy here does it on this thread, before the app's worker threads start.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Keeps the app's data and the media ids in the state folder for the next start. */
    public void saveState() throws IOException {
        MediaStoreStandIn.saveIds(new File(state, "media-ids.properties"));
        for (String[] dir : appDirs()) {
            copy(new File(dir[1]), new File(state, dir[0]));
        }
    }

    private String[][] appDirs() {
        return new String[][]{
                {"databases", app.getDatabasePath("x").getParent()},
                {"shared_prefs", app.getSharedPreferencesPath("x").getParent()},
                {"files", app.getFilesDir().getPath()},
                {"external-files", app.getExternalFilesDir(null).getPath()}};
    }

    /** Makes {@code to} a copy of {@code from} (emptied first); nothing when {@code from} does not exist. */
    private static void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            return;
        }
        if (to.exists()) {
            try (Stream<Path> old = Files.walk(to.toPath())) {
                for (Path p : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(p));
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as the launcher does. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return show(main, -1);
    }

    public Activity front() {
        return front == null ? null : front.get();
    }

    /**
     * Runs the main looper for the given time in small steps while the app's threads work, answering permission
     * requests with a grant and bringing back the activity below when the front one finishes. Returns early, with
     * true, when the app has started an activity: {@link #showStarted()} brings it to the front.
     */
    public boolean run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame();
            grantRequestedPermissions();
            if (started()) {
                return true;
            }
            if (front != null && front.get().isFinishing()) {
                goBack();
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Shows the activity the app started last and returns it. */
    public Activity showStarted() throws Exception {
        Intent next = pending;
        pending = null;
        return show(next, pendingRequestCode);
    }

    /** Runs until the front activity is of the given class, at most the given time, following the app's starts. */
    public Activity runUntil(Class<? extends Activity> type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !type.isInstance(front())) {
            if (run(100)) {
                showStarted();
            }
        }
        return front();
    }

    private boolean started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // The same start as recorded with its request code (kept in step with the list above).
        int requestCode = next == null || front == null ? -1 : shadowOf(front.get()).getNextStartedActivityForResult().requestCode;
        if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            return pending != null; // the system's permission dialog: grantRequestedPermissions answers it
        }
        if (next != null && next.getComponent() == null) {
            // The first match is taken without asking; a phone shows a chooser when several
            // activities answer an implicit intent.
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            // When no activity answers, the start is only printed and dropped; on a phone,
            // startActivity throws ActivityNotFoundException.
            System.out.println("the app asked for " + next + (target == null ? ", which no activity here answers" : ""));
            if (target != null) {
                next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
        }
        if (next != null && next.getComponent() != null) {
            pending = next;
            pendingRequestCode = requestCode;
        }
        return pending != null;
    }

    private Activity show(Intent intent, int requestCode) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = front;
        if (previous != null) {
            previous.pause();
        }
        // A new instance is always built, whatever the intent flags or the manifest launch mode
        // say; a phone may bring an existing instance forward or clear the activities above it.
        front = Robolectric.buildActivity(type, intent).setup();
        requestCodes.put(front.get(), requestCode);
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                requestCodes.remove(previous.get());
            } else {
                below.push(previous);
            }
        }
        return front.get();
    }

    /**
     * The front activity has finished: it is destroyed and the one below it restarts, given the finished one's result
     * first when it started it for a result. With none below, the app has ended and nothing is in front.
     */
    private void goBack() {
        ActivityController<? extends Activity> finished = front;
        finished.pause().stop().destroy();
        int requestCode = requestCodes.remove(finished.get());
        // An activity below that has called finish() is still restarted here, because only the
        // front one is checked; a phone destroys a finished background activity and skips it.
        front = below.poll();
        if (front != null) {
            front.restart();
            if (requestCode >= 0) {
                ShadowActivity result = shadowOf(finished.get());
                shadowOf(front.get()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
            }
            front.resume();
        }
    }

    /**
     * The display's frame: draws the front window when a view in it has asked for a redraw, as a phone does on the
     * next vsync (the host lays windows out but never draws them), so drawables that animate over frames (fades) run.
     */
    private void drawFrame() {
        View root = front == null ? null : front.get().getWindow().getDecorView();
        if (root == null || !root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    private void grantRequestedPermissions() {
        if (front == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(front.get());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        shadowOf(app).grantPermissions(request.requestedPermissions);
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        // The result goes to the front activity while it stays resumed; on a phone the permission
        // dialog pauses the activity first, and the result arrives before it resumes.
        front.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
