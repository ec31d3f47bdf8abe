/*
 * Calls are expected in this order: prepare, then startEncoder once frameTotal and listener are
 * set, then setPresentationTime after each frame is drawn, then stopEncoder. Encoded output flows
 * from the codec through drainEncoder into the muxer. The muxer's track can only be added when the
 * codec reports its output format, so the muxer starts inside the drain loop. release tears down
 * the codec, EGL, the input surface and the muxer in that order, and the onComplete hook runs
 * after it.
 */
package com.cyroren.gallery.preview.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes frames drawn with GL ES 2.0 into an MP4 video track. prepare makes a GL context current
 * on the calling thread whose window is the encoder's input surface; after each frame is drawn,
 * setPresentationTime stamps it and hands it to the encoder, and stopEncoder finishes the file.
 * All of it runs on that one thread.
 */
public abstract class MediaEncoder {
    private static final int I_FRAME_INTERVAL = 1; // seconds
    /**
     * Each dequeueOutputBuffer waits at most 10 ms, so a drain without end of stream returns after
     * one empty wait.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Attribute key that setUpEgl passes with value 1, so the chosen config can render into the
     * encoder's surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Frames the whole video will have; progress is counted against it.
     */
    protected int frameTotal;
    /**
     * May be null; reportProgress then does nothing.
     */
    protected Listener listener;
    /**
     * Set once encode has run: an encoder writes one file only.
     */
    protected boolean created = false;

    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the codec reports its output format and addTrack assigns the track.
     */
    private int trackIndex;
    /**
     * Samples are written, and the muxer is stopped, only after start has run.
     */
    private boolean muxerStarted;
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int framesEncoded;
    /**
     * lastProgress starts at -1 in startEncoder, so the first 0% report is sent.
     */
    private int lastProgress;

    public interface Listener {
        void onProgress(int percent);
    }

    /**
     * Encodes the whole video into outputFile, telling listener the progress.
     */
    public abstract void encode(File outputFile, Listener listener);

    /**
     * Sets up the encoder for frameRate frames of width x height a second at bitRate bits a
     * second, the muxer writing outputFile, and the GL context drawing into the encoder.
     */
    protected void prepare(String mimeType, int width, int height, int bitRate, int frameRate,
                           File outputFile) throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // Surface input means frames arrive from GL drawing into inputSurface, not from byte
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

        codec = MediaCodec.createEncoderByType(mimeType);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();

        // The track is added once the encoder reports its output format.
        muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        trackIndex = -1;
        muxerStarted = false;

        // EGL needs inputSurface, so it is set up last. Afterwards the GL context is current on
        // this thread.
        setUpEgl();
    }

    private void setUpEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major and minor numbers at indexes 0 and 1.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is asked for, and numConfigs tells whether any config matched.
        EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0);
        if (numConfigs[0] == 0) {
            throw new RuntimeException("no EGL config for a recordable GL ES 2.0 surface");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // The context shares with no other context, so textures made in other contexts are not
        // visible here.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Called once frameTotal is set, before the first frame.
     */
    protected void startEncoder() {
        // The reset makes progress start at 0 and sends a 0% report when frameTotal is positive.
        framesEncoded = 0;
        lastProgress = -1;
        reportProgress();
    }

    /**
     * Sends the frame just drawn to the encoder, to be shown at presentationTimeNs.
     */
    public void setPresentationTime(long presentationTimeNs) {
        // Output ready from earlier frames goes to the muxer before this frame is submitted.
        drainEncoder(false);
        // Must come before the swap, because the timestamp applies to the buffer that the swap
        // submits.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationTimeNs);
        // The swap submits the drawn frame to the encoder's input surface.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        framesEncoded++;
        reportProgress();
    }

    /**
     * Ends the stream, writes what the encoder still holds, closes the file and releases the
     * encoder and the GL context.
     */
    protected void stopEncoder() {
        // The end-of-stream drain runs first, so every queued frame reaches the file before
        // release stops the muxer.
        drainEncoder(true);
        release();
        onComplete();
    }

    protected void onComplete() {
    }

    private void reportProgress() {
        // A missing listener or a frameTotal of 0 or less skips reporting, which also keeps the
        // division below from dividing by zero.
        if (listener == null || frameTotal <= 0) {
            return;
        }
        // Integer percent capped at 100. For example, 45 of 150 frames gives 4500 / 150 = 30, and
        // frames past frameTotal still report 100.
        int progress = Math.min(100, framesEncoded * 100 / frameTotal);
        // Reports only when the percent rises, so 150 frames produce at most 101 calls (0 through
        // 100), not 151.
        if (progress > lastProgress) {
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }

    /**
     * Moves the encoded data to the muxer. Without endOfStream it returns once the encoder has
     * nothing ready; with it, it signals the end of input and waits for the last buffer.
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }
        // The buffer array can be replaced by the codec, which is why INFO_OUTPUT_BUFFERS_CHANGED
        // fetches it again.
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After end of stream is signalled, an empty wait just loops until the
                // end-of-stream buffer arrives.
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A second format would need a second track, which a started muxer can't take.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = outputBuffers[index];
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config went to the muxer with the format.
                    bufferInfo.size = 0;
                }
                // Samples are written only once the track exists; data arriving earlier is not
                // written.
                if (bufferInfo.size != 0 && muxerStarted) {
                    // Position and limit select just this sample's bytes within the codec's
                    // buffer.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Every dequeued buffer goes back to the codec, whether it was written or not.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    private void release() {
        // Each field is reset after release, so a second call skips what is already gone.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context and surface from this thread before they are destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            // MediaMuxer throws if stop is called on a muxer that was never started.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }
}
