/*
 * Writes fixture photos for the app to scan. jpeg draws a plain 64 x 48 picture, saves it as a
 * JPEG, then adds EXIF dates and an optional GPS position, and homeAndTrip calls it for a fixed
 * set of photos at two places. dms turns decimal degrees into the degrees, minutes and seconds
 * rationals the GPS tags take.
 */
package com.cyroren.gallery;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes small JPEG files with an EXIF date and, when given, an EXIF GPS position. */
public final class TestPhotos {

    private TestPhotos() {
    }

    /** date as "yyyy:MM:dd HH:mm:ss"; lat/lon null for a photo without a position. */
    public static File jpeg(File dir, String name, String date, Double lat, Double lon) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The red channel is the low byte of the name's hash, so photos with different names
        // usually differ in colour.
        bitmap.eraseColor(Color.rgb(name.hashCode() & 0xff, 120, 200));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date);
        exif.setAttribute(ExifInterface.TAG_DATETIME, date);
        // Both coordinates are needed; if either is null, no GPS tag is written.
        if (lat != null && lon != null) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
        }
        // The tags reach the file only here, when ExifInterface rewrites it.
        exif.saveAttributes();
        return file;
    }

    /** Seven photos at home (Hangzhou, h0-h6, 1-2 May 2016) and four from a trip (Beijing, b0-b3, 2-3 Oct 2016). */
    public static void homeAndTrip(File photos) throws IOException {
        String[] hangzhou = {"2016:05:01 09:00:00", "2016:05:01 11:00:00", "2016:05:01 15:00:00", "2016:05:01 18:00:00",
                "2016:05:02 09:30:00", "2016:05:02 12:00:00", "2016:05:02 16:00:00"};
        for (int i = 0; i < hangzhou.length; i++) {
            jpeg(photos, "h" + i + ".jpg", hangzhou[i], 30.2460 + i * 0.001, 120.1450);
        }
        String[] beijing = {"2016:10:02 10:00:00", "2016:10:02 14:00:00", "2016:10:03 09:00:00", "2016:10:03 15:00:00"};
        for (int i = 0; i < beijing.length; i++) {
            jpeg(photos, "b" + i + ".jpg", beijing[i], 39.9163, 116.3972 + i * 0.001);
        }
    }

    private static String dms(double value) {
        // The sign is dropped here and carried by the N/S and E/W refs instead.
        value = Math.abs(value);
        int degrees = (int) value;
        int minutes = (int) ((value - degrees) * 60);
        // Worked for 30.2460: degrees 30, 0.2460 x 60 = 14.76 so minutes 14, 0.76 x 60 = 45.6
        // seconds, giving "30/1,14/1,456000/10000".
        long seconds = Math.round(((value - degrees) * 60 - minutes) * 60 * 10000);
        return degrees + "/1," + minutes + "/1," + seconds + "/10000";
    }
}
