/*
 * decodeSampledRotated does the core work. uprightSize reads the bounds and EXIF rotation, a
 * power-of-two sample size does coarse shrinking, and a Matrix does the remaining scale and the
 * rotation. decodeCroppedScaled uses it to decode just large enough, then cuts and resizes. The
 * square croppers work on already decoded bitmaps through cropSquare, which clamps the window into
 * the bitmap. Intermediate bitmaps are recycled; the caller's input bitmaps are not.
 */
package com.cyroren.gallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.media.FaceDetector;

import java.io.IOException;

/**
 * Decoding of picture files, sampled down and turned upright by their EXIF orientation, and
 * square crops.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Upper limit on faces the detector looks for and averages.
     */
    private static final int MAX_FACES = 3;

    /**
     * Decodes the picture upright and scaled to fit within maxWidth x maxHeight. Null when the file
     * cannot be decoded.
     */
    public static Bitmap decodeSampledRotated(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        float[] upright = uprightSize(path, options);
        if (upright == null) {
            return null;
        }
        int degrees = (int) upright[2];
        float srcWidth = upright[0];
        float srcHeight = upright[1];
        // scale is capped at 1, so small pictures are never enlarged. For example, 4000x3000 into
        // 1000x1000 gives min(0.25, 0.333) = 0.25.
        float scale = Math.min(1f, Math.min(maxWidth / srcWidth, maxHeight / srcHeight));

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still meets the target on both sides. For
        // 4000x3000 at scale 0.25, the size goes 1 → 2 → 4; at 8, 4000/8 = 500 < 1000, so it stops
        // at 4.
        while (srcWidth / (options.inSampleSize * 2) >= srcWidth * scale
                && srcHeight / (options.inSampleSize * 2) >= srcHeight * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap sampled = BitmapFactory.decodeFile(path, options);
        if (sampled == null) {
            return null;
        }

        // The sampled bitmap is still in file orientation, so for 90 or 270 degrees its height is
        // the upright width.
        int sampledWidth = degrees % 180 == 0 ? sampled.getWidth() : sampled.getHeight();
        // rest is the scale sampling left undone. For example, 4000 wide at scale 0.3 targets
        // 1200; sampling by 2 gives 2000, so rest is 0.6.
        float rest = srcWidth * scale / sampledWidth;
        Matrix matrix = new Matrix();
        // Only shrinking is applied; a rest of 1 or more means sampling already reached the
        // target.
        if (rest < 1f) {
            matrix.postScale(rest, rest);
        }
        matrix.postRotate(degrees);
        // With no rotation and no extra scale, the decoded bitmap is returned as is, without a
        // copy.
        if (matrix.isIdentity()) {
            return sampled;
        }
        Bitmap result = Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);
        // createBitmap can return its source unchanged, so only a distinct copy frees the sampled
        // one.
        if (result != sampled) {
            sampled.recycle();
        }
        return result;
    }

    /**
     * Width and height of the picture once upright, and its EXIF rotation in degrees; null when the
     * file cannot be decoded. The options are left holding the file's own bounds.
     */
    private static float[] uprightSize(String path, BitmapFactory.Options options) {
        // A bounds-only decode allocates no pixels; an undecodable file leaves outWidth or
        // outHeight at 0 or below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degrees = readRotation(path);
        // A picture turned by 90 or 270 degrees swaps its sides once upright.
        return degrees % 180 == 0 ? new float[]{options.outWidth, options.outHeight, degrees}
                : new float[]{options.outHeight, options.outWidth, degrees};
    }

    public static Bitmap decodeSampledUpright(String path, int maxSize) {
        return decodeSampledRotated(path, maxSize, maxSize);
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return decodeSampledRotated(path, maxWidth, maxHeight);
    }

    /**
     * Decodes the picture upright, cut to the shape of width x height around its center and scaled
     * to exactly that size.
     */
    public static Bitmap decodeCroppedScaled(String path, int width, int height) {
        float[] size = uprightSize(path, new BitmapFactory.Options());
        if (size == null) {
            return null;
        }
        float srcWidth = size[0];
        float srcHeight = size[1];
        // Decoded just large enough that the crop still covers width x height.
        float cover = Math.max(width / srcWidth, height / srcHeight);
        // The bounds are the upright size times cover, plus 0.5 so rounding does not fall below
        // the target. For 4000x3000 to 200x200, cover is max(0.05, 0.0667) = 0.0667, giving
        // 267x200.
        Bitmap upright = decodeSampledRotated(path, srcWidth * cover + 0.5f, srcHeight * cover + 0.5f);
        if (upright == null) {
            return null;
        }

        // The larger ratio makes both sides cover the target. Continuing the example, 267x200
        // gives scale 1 and a crop of 200x200.
        float scale = Math.max((float) width / upright.getWidth(), (float) height / upright.getHeight());
        int cropWidth = Math.min(upright.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(upright.getHeight(), Math.round(height / scale));
        // Integer halving centers the crop; an odd leftover pixel falls on the right or bottom.
        Bitmap cropped = Bitmap.createBitmap(upright, (upright.getWidth() - cropWidth) / 2,
                (upright.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap result = Bitmap.createScaledBitmap(cropped, width, height, true);
        // The crop can be the upright bitmap itself when it covers it fully, so upright is
        // recycled only when it is distinct.
        if (cropped != upright) {
            upright.recycle();
        }
        if (result != cropped) {
            cropped.recycle();
        }
        return result;
    }

    /**
     * The largest centered square of the bitmap.
     */
    public static Bitmap cropToSquareCenter(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The square's side is the shorter dimension, so it always fits.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return cropSquare(bitmap, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size);
    }

    /**
     * The largest square of the bitmap centered as near as it can be on the faces found in it, or
     * on the middle when there is none.
     */
    public static Bitmap cropToSquareFocusFace(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float centerX = bitmap.getWidth() / 2f;
        float centerY = bitmap.getHeight() / 2f;

        // The face detector takes RGB_565 bitmaps of even width only.
        int evenWidth = bitmap.getWidth() & ~1;
        // A square bitmap has only one possible square, so detection is skipped; a width of 1
        // gives evenWidth 0 and also skips it.
        if (evenWidth > 0 && bitmap.getWidth() != bitmap.getHeight()) {
            // Trimming one column at the right edge keeps face coordinates the same as in the
            // original bitmap.
            Bitmap faceBitmap = Bitmap.createBitmap(bitmap, 0, 0, evenWidth, bitmap.getHeight())
                    .copy(Bitmap.Config.RGB_565, false);
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
            int found = new FaceDetector(evenWidth, bitmap.getHeight(), MAX_FACES).findFaces(faceBitmap, faces);
            if (found > 0) {
                float sumX = 0;
                float sumY = 0;
                PointF mid = new PointF();
                for (int i = 0; i < found; i++) {
                    faces[i].getMidPoint(mid);
                    sumX += mid.x;
                    sumY += mid.y;
                }
                // The center is the mean of the face midpoints. For example, faces at x 100 and
                // 300 center the crop at x 200.
                centerX = sumX / found;
                centerY = sumY / found;
            }
            // Only the detection copy is recycled; the caller's bitmap stays usable.
            faceBitmap.recycle();
        }
        return cropSquare(bitmap, centerX, centerY, size);
    }

    private static Bitmap cropSquare(Bitmap bitmap, float centerX, float centerY, int size) {
        int left = Math.round(centerX - size / 2f);
        int top = Math.round(centerY - size / 2f);
        // Clamping shifts a window that would cross an edge back inside. For example, width 800,
        // size 600 and center x 50 give left -250, clamped to 0.
        left = Math.max(0, Math.min(left, bitmap.getWidth() - size));
        top = Math.max(0, Math.min(top, bitmap.getHeight() - size));
        return Bitmap.createBitmap(bitmap, left, top, size, size);
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal. Mirrored orientations fall to default and get no
            // rotation.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.error(TAG, e.toString());
            // Unreadable EXIF gives 0, so the picture is decoded as stored.
            return 0;
        }
    }
}
