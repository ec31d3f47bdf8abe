// Host stand-in for a phone's launcher: starts the app under Robolectric and writes a picture of each screen it reaches.
package com.cyroren.gallery.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Run with {@code mvn -B test -Dtest=StartDriver -Dphotos=<folder of images>} (see README). It is no test: it starts
 * the API stand-in, then the app on the given photos the way a phone does ({@link Phone}), follows the screens the app opens for
 * {@code -Dseconds} (default 120), and writes target/screens/NN-Activity.png of each screen, just before the next one
 * comes to the front, and at the end. With {@code -Dstate=<folder>} the app's data is kept there: a run starts with the
 * data the run before left (a later start of the installed app) and leaves its own at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {

    @BeforeClass
    public static void startApi() throws Exception {
        System.out.println("API stand-in: " + ApiStandIn.start().baseUrl());
    }

    @Test
    public void start() throws Exception {
        File photos = new File(System.getProperty("photos", "photos"));
        long seconds = Long.parseLong(System.getProperty("seconds", "120"));
        File screens = new File("target/screens");
        screens.mkdirs();
        for (File old : screens.listFiles((d, name) -> name.endsWith(".png"))) {
            old.delete();
        }
        String state = System.getProperty("state", "");
        Phone phone = new Phone(photos, state.isEmpty() ? null : new File(state));
        System.out.println("photos: " + photos.getAbsolutePath() + (state.isEmpty() ? "" : ", app data: " + state));
        Activity shown = phone.launch();
        int count = 0;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            if (phone.run(end - System.currentTimeMillis())) {
                save(shown, screens, ++count);
                shown = phone.showStarted();
            }
        }
        save(shown, screens, ++count);
        if (!state.isEmpty()) {
            phone.saveState();
        }
    }

    private static void save(Activity activity, File dir, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + index + ": " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
