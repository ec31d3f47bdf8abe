/*
 * Copies the vertex floats once into a direct, native-order buffer that GL can read. Each
 * setVertexAttribPointer call then points one shader attribute at its part of every vertex.
 */
package com.cyroren.gallery.preview.data;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Interleaved vertex data in native memory, handed to GL attribute by attribute.
 */
public class VertexArray {
    private static final int BYTES_PER_FLOAT = 4;

    private final FloatBuffer floatBuffer;

    public VertexArray(float[] vertexData) {
        // GL reads client-side arrays from native memory, so the buffer must be direct and in the
        // platform's byte order.
        floatBuffer = ByteBuffer.allocateDirect(vertexData.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
    }

    /**
     * Points the attribute at componentCount floats from dataOffset (in floats) on, one vertex
     * every stride bytes, and enables it.
     */
    public void setVertexAttribPointer(int dataOffset, int attributeLocation,
                                       int componentCount, int stride) {
        // The offset is counted in floats and the stride in bytes. Example: with 3 position floats
        // and 2 texture floats per vertex, the texture attribute uses dataOffset 3 and stride 5 ×
        // 4 = 20.
        floatBuffer.position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT,
                false, stride, floatBuffer);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        // Resets the position, so the next call starts counting from the first float again.
        floatBuffer.position(0);
    }
}
