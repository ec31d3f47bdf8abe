/*
 * Declares the callback a screen passes in to follow an encode. It extends MediaEncoder.Listener,
 * so implementers must also handle that listener's calls.
 */
package com.cyroren.gallery.preview.encoding;

import com.cyroren.gallery.preview.media.MediaEncoder;

/**
 * What a screen sees of a running encode.
 */
public interface Encoder {

    /**
     * Told the percentage of frames encoded, on the encoding thread, each time it grows.
     */
    interface ProgressCallback extends MediaEncoder.Listener {
        void onProgress(int progress);
    }
}
