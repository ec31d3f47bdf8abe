/*
 * Drives a looping GL preview in which time, not a frame counter, picks the frame. The UI thread
 * hands in pictures, a filter and play or pause through volatile fields. onDrawFrame reads them
 * once per frame on the GL thread. Any change resets startTime to -1, and the next frame then
 * restarts at frame 0. The player exists only after onSurfaceChanged, and it is rebuilt on every
 * size change, so nothing is drawn before that point.
 */
package com.cyroren.gallery.preview.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.cyroren.gallery.preview.animation.VideoEncoder;
import com.cyroren.gallery.preview.filter.ImageFilter;
import com.cyroren.gallery.preview.objects.Template;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a template over the pictures in a GL view, as the saved video will show it: the same
 * VideoEncoder that writes the file draws each frame (its renderFrame), at the same frame rate and
 * seconds per picture, looping. The frame shown follows the clock from the last resumeRendering,
 * which starts again at the first frame, so the preview keeps time with the music that restarts
 * with it.
 */
public class TemplateRenderer implements GLSurfaceView.Renderer {
    /**
     * Together with SECONDS_PER_PICTURE this gives 30 × 3.0 = 90 frames per picture.
     */
    private static final int FRAME_RATE = 30;
    private static final float SECONDS_PER_PICTURE = 3.0f;

    private final Context context;
    private final Template template;
    private VideoEncoder player;
    /**
     * Written from the UI thread and read once per frame on the GL thread, so it is volatile.
     */
    private volatile List<PicInfoDto> pics;
    private ReadyListener readyListener;
    /**
     * Guards onReady so that it fires only on the first onSurfaceChanged, not on later size
     * changes.
     */
    private boolean ready = false;

    private volatile ImageFilter filter;
    /**
     * The filter the player draws with, initialized on this view's GL context.
     */
    private ImageFilter appliedFilter;
    private volatile boolean rendering = false;
    /**
     * When the first frame was drawn, in System.nanoTime; -1 restarts at the next frame.
     */
    private long startTime = -1;
    /**
     * The last frame drawn. While paused it is not advanced, so the same frame is redrawn.
     */
    private int frame = 0;

    public interface ReadyListener {
        /**
         * The GL surface is ready; called once, on the GL thread.
         */
        void onReady();
    }

    public TemplateRenderer(Context context, Template template) {
        this.context = context;
        this.template = template;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setPics(List<PicInfoDto> pics) {
        this.pics = pics;
        // A new picture list restarts playback from frame 0.
        startTime = -1;
    }

    /**
     * Null draws the pictures as they are. Takes effect from the next frame, which starts the
     * playback again.
     */
    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Plays from the first frame; run on the GL thread.
     */
    public void resumeRendering() {
        startTime = -1;
        rendering = true;
    }

    /**
     * Holds the current frame.
     */
    public void pauseRendering() {
        rendering = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // A new context: textures and programs of an earlier one are gone.
        player = null;
        appliedFilter = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Created here rather than in onSurfaceCreated because it needs the surface size. Dropping
        // appliedFilter forces the current filter to be initialised and handed to the new player.
        player = new VideoEncoder(context, FRAME_RATE, SECONDS_PER_PICTURE, template, width, height);
        appliedFilter = null;
        startTime = -1;
        if (!ready) {
            ready = true;
            if (readyListener != null) {
                readyListener.onReady();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Read into a local once, so a concurrent setPics cannot swap the list partway through a
        // frame.
        List<PicInfoDto> pictures = pics;
        if (player == null || pictures == null || pictures.isEmpty()) {
            return;
        }
        applyFilter();
        player.setPictures(pictures);

        // For example, 4 pictures give 4 × 90 = 360 frames, which is a 12-second loop.
        int totalFrames = pictures.size() * (int) (FRAME_RATE * SECONDS_PER_PICTURE);
        if (startTime < 0) {
            // Frame 0 makes the player take the filter and the first picture afresh.
            startTime = System.nanoTime();
            frame = 0;
        } else if (rendering) {
            // Elapsed time becomes a frame index wrapped to the loop. For example, 5.5 s gives
            // 5.5e9 × 30 / 1e9 = 165, and 165 % 360 = 165. The frame follows the clock, so slow
            // draws skip frames rather than lag behind.
            frame = (int) ((System.nanoTime() - startTime) * FRAME_RATE / 1000000000L % totalFrames);
        }
        // Clamps the index so it cannot pass the last frame of the current list.
        player.renderFrame(Math.min(frame, totalFrames - 1));
    }

    // A new filter is initialized on this context and playback starts again.
    private void applyFilter() {
        ImageFilter current = filter;
        // Compares references, so handing in the same filter object again does not reinitialise
        // it.
        if (current != appliedFilter) {
            if (current != null) {
                current.init();
            }
            player.setFilter(current);
            appliedFilter = current;
            startTime = -1;
        }
    }
}
