/*
 * Turns drawable resources or bitmaps into GL textures on whatever GL context is current on the
 * calling thread. The resource overload decodes or draws the resource into a bitmap and passes it
 * to the bitmap overload. That overload creates, configures and fills the texture, then unbinds
 * it. The caller owns the returned id.
 */
package com.cyroren.gallery.preview.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads bitmaps as 2D textures on the current GL context. Each call returns the new texture id
 * in a one-element array.
 */
public class TextureUtils {

    /**
     * Loads a drawable resource at its own pixel size. A drawable that is not a bitmap file is
     * drawn into a bitmap of its intrinsic size first.
     */
    public static int[] loadTexture(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, decodeResource scales the image by the screen density, and the texture
        // would not keep the file's pixel size.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        // decodeResource returns null for resources it can't decode as a bitmap, such as vector or
        // shape drawables.
        if (bitmap == null) {
            Drawable drawable = context.getResources().getDrawable(resId);
            // Drawables with no intrinsic size report -1, and the max keeps the bitmap at least 1
            // x 1.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return loadTexture(bitmap, true);
    }

    /**
     * The bitmap's first row becomes t = 0. recycle frees the bitmap once it is on the GPU.
     */
    public static int[] loadTexture(Bitmap bitmap, boolean recycle) {
        final int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // No mipmaps, and clamped edges, so textures of any size work on GL ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Leaves the active unit with no 2D texture bound, so later texture calls can't change
        // this one by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return textureIds;
    }
}
