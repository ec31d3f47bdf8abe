/*
 * Holds four 256-entry curves, composite, red, green and blue, all the identity until a file is
 * read. setToneCurve can run on any thread: it only swaps the array and raises curveChanged. On
 * the GL thread, onInit makes the lookup texture, and onDrawArraysPre uploads it again only after
 * a change, then points the shader's sampler at it. lookupTable folds the composite curve into
 * each channel, so the shader does one lookup per channel.
 */
package com.cyroren.gallery.preview.filter;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * Maps each colour channel through a tone curve read from a Photoshop curves (.acv) file: the
 * channel's own curve first, then the composite RGB curve. The four curves go to the shader as one
 * 256x1 lookup texture.
 */
public class ToneCurveFilter extends ImageFilter {
    /**
     * A unit apart from unit 0, so the curve texture and the picture texture are bound at the same
     * time.
     */
    private static final int CURVE_TEXTURE_UNIT = 3;
    /**
     * A spline through (0,0) and (255,255) is a straight line, so entry i is i.
     */
    private static final int[] IDENTITY = splineCurve(new int[]{0, 255}, new int[]{0, 255});

    /**
     * The four rows may share the same IDENTITY array. Nothing here writes into a curve array, so
     * sharing is harmless.
     */
    private int[][] curves = {IDENTITY, IDENTITY, IDENTITY, IDENTITY};
    /**
     * Starts true, so the first draw uploads the texture.
     */
    private boolean curveChanged = true;
    private final int[] curveTexture = new int[1];
    private int uniformCurveTexture;

    public ToneCurveFilter() {
        super(VERTEX_SHADER, GPUImageToneCurveFilter.TONE_CURVE_FRAGMENT_SHADER);
    }

    public void setCurveFromStream(InputStream input) {
        setToneCurve(input);
    }

    /**
     * Reads the curves and closes the stream; they are used from the next draw on. An unreadable
     * file leaves the curves as they were.
     */
    public void setToneCurve(InputStream input) {
        try {
            // The result is assigned only after the whole file has been read, so a failure partway
            // leaves the old curves in place.
            curves = readCurves(input);
            curveChanged = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // A texture name belongs to one context, so each init makes a new one.
        GLES20.glGenTextures(1, curveTexture, 0);
        uniformCurveTexture = GLES20.glGetUniformLocation(program.getProgram(), "toneCurveTexture");
        // Forces an upload into the new texture on the next draw.
        curveChanged = true;
    }

    @Override
    protected void onDrawArraysPre() {
        // The curve unit is made active, so the bind and upload go to it and not to the picture on
        // unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + CURVE_TEXTURE_UNIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture[0]);
        if (curveChanged) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // 256 × 1 RGBA texels, the 1024 bytes lookupTable makes. Linear filtering with
            // clamping keeps lookups between entries inside the table.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(lookupTable(curves)));
            curveChanged = false;
        }
        // A sampler uniform takes the unit number, not the texture name.
        GLES20.glUniform1i(uniformCurveTexture, CURVE_TEXTURE_UNIT);
        // Makes unit 0 active again, so later binds reach the picture's unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Reads a .acv file into four 256-entry curves, each mapping an input level 0-255 to an output
     * level: [0] composite RGB, [1] red, [2] green, [3] blue. The file holds big-endian shorts: a
     * version, the number of curves, then per curve its point count and each point as output,
     * input. Curves the file lacks are the identity; points between the control
     * points follow a natural cubic spline, and levels outside them keep the end points' outputs.
     */
    public static int[][] readCurves(InputStream input) throws IOException {
        int[][] result = {IDENTITY, IDENTITY, IDENTITY, IDENTITY};
        DataInputStream in = new DataInputStream(input);
        // The version is read only to move past it.
        in.readShort(); // version
        int curveCount = in.readShort();
        for (int c = 0; c < curveCount; c++) {
            // Values are read as signed shorts.
            int pointCount = in.readShort();
            int[] xs = new int[pointCount];
            int[] ys = new int[pointCount];
            for (int p = 0; p < pointCount; p++) {
                // Each point is stored as output, then input.
                ys[p] = in.readShort();
                xs[p] = in.readShort();
            }
            // Curves past the fourth are still read, which keeps the stream in step, but they are
            // dropped.
            if (c < result.length) {
                result[c] = splineCurve(xs, ys);
            }
        }
        return result;
    }

    // Natural cubic spline through the points, which must come in rising x order.
    private static int[] splineCurve(int[] xs, int[] ys) {
        int n = xs.length;
        int[] curve = new int[256];
        // No points gives the identity. One point gives a flat curve at that point's output, for
        // example 128 for every level.
        if (n < 2) {
            for (int i = 0; i < 256; i++) {
                curve[i] = n == 0 ? i : ys[0];
            }
            return curve;
        }
        // Second derivatives, natural ends (0 at both), by the tridiagonal algorithm.
        double[] y2 = new double[n];
        // u[0] and y2[0] stay 0, and y2[n-1] is never changed by the backward pass, which makes
        // both ends natural.
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (double) (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            double p = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / p;
            u[i] = (double) (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i])
                    - (double) (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6.0 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        // k only moves forward, because x rises and the points rise too.
        int k = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                while (x > xs[k + 1]) {
                    k++;
                }
                double h = xs[k + 1] - xs[k];
                double a = (xs[k + 1] - x) / h;
                double b = (x - xs[k]) / h;
                // Example: the points (0,0), (128,192) and (255,255) give 192 at 128, and 108 at
                // 64 instead of the 96 of a straight line.
                y = a * ys[k] + b * ys[k + 1]
                        + ((a * a * a - a) * y2[k] + (b * b * b - b) * y2[k + 1]) * h * h / 6.0;
            }
            // A spline can overshoot the points, so the result is rounded and then clamped to
            // 0–255.
            curve[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return curve;
    }

    // RGBA texels: channel curve, then the composite curve.
    private static byte[] lookupTable(int[][] curves) {
        byte[] table = new byte[256 * 4];
        for (int i = 0; i < 256; i++) {
            // Example: if red maps 100 to 120 and the composite maps 120 to 130, entry 100 stores
            // 130. A byte cast above 127 still reads as the same unsigned value in the texture.
            table[i * 4] = (byte) curves[0][curves[1][i]];
            table[i * 4 + 1] = (byte) curves[0][curves[2][i]];
            table[i * 4 + 2] = (byte) curves[0][curves[3][i]];
            // Alpha is always 255.
            table[i * 4 + 3] = (byte) 255;
        }
        return table;
    }
}
