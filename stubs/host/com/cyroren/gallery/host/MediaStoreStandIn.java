// Stand-in for the MediaStore images provider (authority "media") under Robolectric: its rows are the image files under one folder, rescanned on every query.
package com.cyroren.gallery.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Use: {@code MediaStoreStandIn.install(folder)} in the Robolectric sandbox (or setFolder, then register the class
 * for authority "media" yourself). It answers queries on content://media/.../images/media[/id] with the columns
 * _id, _data, date_added, date_modified (seconds), datetaken (ms: EXIF DateTimeOriginal, else the file's mtime),
 * _size, mime_type, width, height, latitude, longitude (EXIF GPS, else null), running the caller's projection,
 * selection, arguments and sort order on them in SQLite. Ids stay the same for a path, and a new file gets the next
 * id; {@link #saveIds} and {@link #loadIds} keep them from one process to the next, as the phone's media database does.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String COLUMNS = "_id integer primary key, _data text, date_added integer, date_modified integer,"
            + " datetaken integer, _size integer, mime_type text, width integer, height integer, latitude real, longitude real";
    private static final Map<String, Long> IDS = new HashMap<>();
    /** Metadata of each file by path, kept while its size and mtime stay the same. */
    private static final Map<String, ContentValues> ROWS = new HashMap<>();
    private static volatile File folder;

    public static void setFolder(File dir) {
        folder = dir;
    }

    /** Adds the path-to-id table a {@link #saveIds} wrote, if the file exists. */
    public static void loadIds(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            saved.load(in);
        }
        synchronized (ROWS) {
            for (String path : saved.stringPropertyNames()) {
                IDS.put(path, Long.parseLong(saved.getProperty(path)));
            }
        }
    }

    public static void saveIds(File file) throws IOException {
        Properties saved = new Properties();
        synchronized (ROWS) {
            for (Map.Entry<String, Long> id : IDS.entrySet()) {
                saved.setProperty(id.getKey(), String.valueOf(id.getValue()));
            }
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            saved.store(out, "MediaStore ids by path");
        }
    }

    /** Sets the folder and registers the provider for authority "media" with Robolectric. */
    public static MediaStoreStandIn install(File dir) {
        setFolder(dir);
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        int images = segments.indexOf("images");
        if (images < 0 || segments.size() < images + 2 || !segments.get(images + 1).equals("media")) {
            // Only the images/media table is answered; any other MediaStore URI gives null here,
            // unlike the phone's provider, which also answers video, audio and files queries.
            return null;
        }
        if (segments.size() > images + 2) {
            String id = "_id = " + Long.parseLong(segments.get(images + 2));
            selection = selection == null ? id : id + " and (" + selection + ")";
        }
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table images (" + COLUMNS + ")");
        synchronized (ROWS) {
            for (ContentValues row : scan()) {
                db.insert("images", null, row);
            }
        }
        Cursor c = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        c.getCount();
        return new CursorWrapper(c) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private static List<ContentValues> scan() {
        List<ContentValues> rows = new ArrayList<>();
        List<File> files = new ArrayList<>();
        if (folder != null) {
            collect(folder, files);
        }
        for (File f : files) {
            String path = f.getAbsolutePath();
            ContentValues row = ROWS.get(path);
            if (row == null || row.getAsLong("_size") != f.length()
                    || row.getAsLong("date_modified") != f.lastModified() / 1000) {
                row = describe(f);
                ROWS.put(path, row);
            }
            rows.add(row);
        }
        return rows;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            if (f.isHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, out);
            } else if (mimeType(f.getName()) != null) {
                out.add(f);
            }
        }
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
                return "image/" + ext;
            default:
                return null;
        }
    }

    private static ContentValues describe(File f) {
        String path = f.getAbsolutePath();
        Long id = IDS.get(path);
        if (id == null) {
            id = IDS.isEmpty() ? 1 : Collections.max(IDS.values()) + 1;
            IDS.put(path, id);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            // Unreadable file: width and height stay 0.
        }
        long taken = f.lastModified();
        ContentValues row = new ContentValues();
        try {
            ExifInterface exif = new ExifInterface(path);
            String original = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            String offset = exif.getAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL);
            if (original != null) {
                taken = offset != null
                        ? new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX", Locale.US).parse(original.trim() + offset.trim()).getTime()
                        : new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(original.trim()).getTime();
            }
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                row.put("latitude", latLong[0]);
                row.put("longitude", latLong[1]);
            }
        } catch (Exception e) {
            // No readable EXIF (or an unparsable date): the file's own time stands.
        }
        row.put("_id", id);
        row.put("_data", path);
        // date_added is the file's mtime here and changes with it; on a phone it is the time the
        // media database first indexed the file and stays fixed afterwards.
        row.put("date_added", f.lastModified() / 1000);
        row.put("date_modified", f.lastModified() / 1000);
        row.put("datetaken", taken);
        row.put("_size", f.length());
        row.put("mime_type", mimeType(f.getName()));
        row.put("width", Math.max(bounds.outWidth, 0));
        row.put("height", Math.max(bounds.outHeight, 0));
        return row;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the phone's MediaStore, which returns a MIME type for its
        // images URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned, unlike the phone's MediaStore, which adds a row
        // and returns its content URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed and 0 is returned, unlike the phone's MediaStore, which deletes the
        // matching rows and their files.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is returned, unlike the phone's MediaStore, which writes the
        // values into the matching rows.
        return 0;
    }
}
