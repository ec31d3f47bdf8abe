/*
 * Fills a caller-supplied 16-float array with a perspective projection. Every entry is written, so
 * the array needs no reset beforehand.
 */
package com.cyroren.gallery.preview.gl;

public class MatrixUtils {

    /**
     * Writes a perspective projection into m (column-major 4x4, as android.opengl.Matrix uses):
     * yFovInDegrees is the vertical field of view, n and f the near and far planes.
     */
    public static void perspectiveM(float[] m, float yFovInDegrees, float aspect,
                                    float n, float f) {
        final float angleInRadians = (float) (yFovInDegrees * Math.PI / 180.0);
        // Focal length: 1 / tan(fov / 2)
        final float a = (float) (1.0 / Math.tan(angleInRadians / 2.0));

        // At a 90 degree field of view, a = 1 / tan(45°) = 1, so m[0] is just 1 / aspect.
        m[0] = a / aspect;
        m[1] = 0f;
        m[2] = 0f;
        m[3] = 0f;

        m[4] = 0f;
        m[5] = a;
        m[6] = 0f;
        m[7] = 0f;

        m[8] = 0f;
        m[9] = 0f;
        m[10] = -((f + n) / (f - n));
        // Copies -z into w, so the perspective divide shrinks points that are farther away.
        m[11] = -1f;

        m[12] = 0f;
        m[13] = 0f;
        m[14] = -((2f * f * n) / (f - n));
        m[15] = 0f;
    }
}
