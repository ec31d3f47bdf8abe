// Robolectric shadow of Fresco's NativeJpegTranscoder: its native JPEG resize/rotate (libnative-imagetranscoder) stands in as decode, scale, rotate and re-encode with android.graphics.
package com.cyroren.gallery.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoder")
public class ShadowNativeJpegTranscoder {

    /** The transcoder's scale is numerator / 8, as in libjpeg. */
    private static final int SCALE_DENOMINATOR = 8;

    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle,
            int scaleNumerator, int quality) throws IOException {
        Matrix turn = new Matrix();
        turn.postRotate(rotationAngle);
        transcode(in, out, turn, scaleNumerator, quality);
    }

    @Implementation
    protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out,
            int exifOrientation, int scaleNumerator, int quality) throws IOException {
        Matrix turn = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                turn.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                turn.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                turn.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                turn.postRotate(90);
                turn.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                turn.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                turn.postRotate(270);
                turn.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                turn.postRotate(270);
                break;
            default:
                break;
        }
        transcode(in, out, turn, scaleNumerator, quality);
    }

    private static void transcode(InputStream in, OutputStream out, Matrix turn, int scaleNumerator, int quality)
            throws IOException {
        Bitmap source = BitmapFactory.decodeStream(in);
        if (source == null) {
            throw new IOException("not a decodable JPEG");
        }
        int width = (source.getWidth() * scaleNumerator + SCALE_DENOMINATOR - 1) / SCALE_DENOMINATOR;
        int height = (source.getHeight() * scaleNumerator + SCALE_DENOMINATOR - 1) / SCALE_DENOMINATOR;
        // The whole image is decoded at full size and then scaled with filtering; Fresco's native
        // transcoder scales inside libjpeg while decoding, so the sizes agree but the pixels can
        // differ slightly.
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap result = Bitmap.createBitmap(scaled, 0, 0, width, height, turn, true);
        if (!result.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IOException("JPEG encoding failed");
        }
    }
}
