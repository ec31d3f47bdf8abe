// Robolectric shadow of Fresco's NativeMemoryChunk: its native memory (libimagepipeline) stands in as Java byte arrays, one per chunk, at made-up addresses.
package com.cyroren.gallery.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    /** Chunks by start address; an address inside a chunk is its start plus an offset. */
    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
    private static long nextAddress = 0x10000;

    @Implementation
    protected static long nativeAllocate(int size) {
        synchronized (CHUNKS) {
            long address = nextAddress;
            // a gap of at least one page keeps an end address from being read as the next chunk's start
            nextAddress += ((size >> 12) + 2L) << 12;
            CHUNKS.put(address, new byte[size]);
            return address;
        }
    }

    /**
     * An address that was never allocated here, or is freed a second time, is simply ignored,
     * whereas freeing such a pointer in native memory is undefined.
     */
    @Implementation
    protected static void nativeFree(long address) {
        synchronized (CHUNKS) {
            CHUNKS.remove(address);
        }
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(from);
        System.arraycopy(chunk.getValue(), (int) (from - chunk.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(to);
        System.arraycopy(from, offset, chunk.getValue(), (int) (to - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> target = chunkAt(to);
        Map.Entry<Long, byte[]> source = chunkAt(from);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()),
                target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        Map.Entry<Long, byte[]> chunk = chunkAt(from);
        return chunk.getValue()[(int) (from - chunk.getKey())];
    }

    private static Map.Entry<Long, byte[]> chunkAt(long address) {
        synchronized (CHUNKS) {
            Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
            // An address outside every chunk throws here, while the native copy and read routines
            // do no such check and touch whatever memory is there.
            if (chunk == null || address - chunk.getKey() > chunk.getValue().length) {
                throw new IllegalArgumentException("no memory chunk at " + address);
            }
            return chunk;
        }
    }
}
