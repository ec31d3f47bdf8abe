/*
 * Wraps java.io and MessageDigest calls. Streams pass through copy and close, and close swallows
 * its own errors, so cleanup never replaces a method's result.
 */
package com.cyroren.gallery.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers. None of them throws: failures are logged and reported by the return value.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static boolean exists(String path) {
        // A null or empty path gives false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /**
     * A path that names an existing file or directory.
     */
    public static boolean isValidPath(String path) {
        return exists(path);
    }

    /**
     * An existing, non-empty regular file.
     */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A directory or a zero-length file counts as invalid.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Creates the file (or, with isDirectory, the directory) and its parent directories. An
     * existing one is kept.
     */
    public static boolean createFile(String path, boolean isDirectory) {
        File file = new File(path);
        if (isDirectory) {
            // mkdirs returns false when the directory already exists, so isDirectory turns that
            // case into success. A plain file at the path gives false.
            return file.mkdirs() || file.isDirectory();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            // The result is ignored; a parent that could not be made surfaces as an IOException
            // from createNewFile.
            parent.mkdirs();
        }
        try {
            // createNewFile returns false for an existing file, which isFile then accepts. A
            // directory at the path gives false.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    /**
     * Writes everything the stream holds to path, replacing its content, and closes the stream.
     */
    public static boolean writeStream(String path, InputStream is) {
        OutputStream os = null;
        try {
            // FileOutputStream truncates an existing file, so old content never survives past the
            // new bytes.
            os = new FileOutputStream(path);
            copy(is, os);
            return true;
        } catch (IOException e) {
            Logger.logException(TAG, e);
            return false;
        } finally {
            // Both streams are closed on every path, including when the output could not be
            // opened.
            close(os);
            close(is);
        }
    }

    public static boolean copyFile(String src, String dst) {
        try {
            // A missing source throws FileNotFoundException here, caught as IOException; on
            // success writeStream closes the input.
            return writeStream(dst, new FileInputStream(src));
        } catch (IOException e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first, because File.delete removes only empty
                // directories.
                clearDirectory(file);
            }
            // The delete result is ignored, so anything that cannot be deleted is left in place
            // without notice.
            file.delete();
        }
    }

    /**
     * Saves the bitmap as a JPEG at path.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            // Quality 90; the result of compress itself is returned.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            Logger.logException(TAG, e);
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Identifies a file by its content: the MD5 of its bytes in hex. An unreadable file gives "".
     */
    public static String getFileId(String path) {
        InputStream is = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            is = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = is.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // Two lowercase hex digits per byte, so the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.error(TAG, e.toString());
            return "";
        } finally {
            close(is);
        }
    }

    public static String getTransId(String path) {
        return getFileId(path);
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read returns -1; the caller closes both streams.
        while ((n = is.read(buffer)) > 0) {
            os.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do with a stream that does not close
            }
        }
    }
}
