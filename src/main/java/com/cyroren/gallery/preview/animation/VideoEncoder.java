/*
 * Encodes a list of pictures into an H.264 video and also renders single frames of that timeline
 * for preview. Each picture gets frame rate × seconds-per-picture frames and an action list picked
 * from the template by picture index modulo the number of lists. encode prepares the underlying
 * MediaEncoder, then encodeFrames builds a fresh VideoRenderer per picture that draws and
 * time-stamps every frame of it. renderFrame instead maps a global frame number to a picture and
 * an offset, and keeps one renderer while the picture stays the same. setPictures must be called
 * before either path.
 */
package com.cyroren.gallery.preview.animation;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.cyroren.gallery.preview.filter.GPUImageFilterTools;
import com.cyroren.gallery.preview.filter.ImageFilter;
import com.cyroren.gallery.preview.gl.TextureUtils;
import com.cyroren.gallery.preview.media.MediaEncoder;
import com.cyroren.gallery.preview.objects.FilterItem;
import com.cyroren.gallery.preview.objects.Template;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    // 800 kb/s
    private static final int BIT_RATE = 800000;

    private Context context;
    private int framesPerPicture;
    /**
     * Starts at -1 so the first renderFrame call always builds a renderer.
     */
    private int currentPicture = -1;
    private float secondsPerPicture;
    private List<PicInfoDto> pictures;
    private VideoRenderer renderer;
    private boolean cancelled = false;
    private Template template;
    private int[] textureIds;
    private ImageFilter filter;
    final BitmapFactory.Options decodeOptions;
    private int outputWidth;
    private int outputHeight;

    private float[] transformMatrix; // 当前矩阵
    private FilterItem extraConfig = null;  // 只修改高级配置

    public VideoEncoder(Context context, int framesPerPicture, float secondsPerPicture,
                        Template template, int width, int height) {
        this.context = context;
        decodeOptions = new BitmapFactory.Options();
        // Stops BitmapFactory from rescaling decoded bitmaps by screen density.
        decodeOptions.inScaled = false;
        this.outputWidth = width;
        this.outputHeight = height;
        configure(framesPerPicture, secondsPerPicture, template);
    }

    public VideoEncoder(Context context, int framesPerPicture, float secondsPerPicture,
                        Template template, FilterItem config, int width, int height) {
        this(context, framesPerPicture, secondsPerPicture, template, width, height);
        this.extraConfig = config;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public float getSecondsPerPicture() {
        return secondsPerPicture;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public void cancel(boolean cancel) {
        // The flag is checked only between pictures in encodeFrames, so the picture being rendered
        // still finishes.
        this.cancelled = true;
    }

    private void configure(int fps, float secondsPerPicture, Template template) {
        this.framesPerPicture = fps;
        this.secondsPerPicture = secondsPerPicture;
        this.template = template;
    }

    public Template getTemplate() {
        return template;
    }

    public void encodeFrames() {
        // 将模板背景作为纹理，进行叠加
        if (template.getBackgroundRes() > 0) {
            // Loaded once and shared by every per-picture renderer as its background.
            textureIds = TextureUtils.loadTexture(context, template.getBackgroundRes());
        }

        // 初始化传递过来的多张图片.先进行第一帧的编码
        frameTotal = pictures.size() * (int) (framesPerPicture * secondsPerPicture);
        // framesPerPicture is the frame rate, so this is the number of frames of the whole video.
        startEncoder();

        // 4 pictures at 30 fps and 3 s each make frameTotal 4·90 = 360. The per-picture product is
        // truncated, so 2.5 s at 30 fps counts as 75 frames.
        for (int i = 0; i < pictures.size() && !cancelled; i++) {
            // With 3 action lists, picture index 3 reuses list 0.
            int templateAnimationIndex = i % template.getActions().size();

            VideoRenderer videoRenderer;
            // A non-RAW extra config makes the renderer build its filter from that config;
            // otherwise the renderer uses its default filter.
            if (extraConfig != null && extraConfig.getType() != GPUImageFilterTools.FilterType.RAW) {
                videoRenderer = new VideoRenderer(this.context, this.framesPerPicture, this.secondsPerPicture,
                        this.pictures.get(i), extraConfig);
            }else {
                videoRenderer = new VideoRenderer(this.context, this.framesPerPicture, this.secondsPerPicture,
                        this.pictures.get(i));
            }

            videoRenderer.setActions(template.getActions().get(templateAnimationIndex)); // 模板中的动画脚本
            videoRenderer.setOutputSize(outputWidth, outputHeight);
            videoRenderer.setOutputTextures(textureIds);
            videoRenderer.setEncoder(this);
            // Clearing before each draw keeps earlier frames from showing through.
            videoRenderer.setClearBeforeDraw(true);
            videoRenderer.setTemplate(template);
            // Draws and time-stamps every frame of picture i, then releases that picture's
            // texture.
            videoRenderer.renderPicture(i);
        }

        this.stopEncoder();
    }


    /**
     * 渲染全局第f帧
     */
    public void renderFrame(int f) {
        // 全局编号从0开始，计算当前是哪一张图片
        int pictureIndex = f / (int) (framesPerPicture * secondsPerPicture);
        // At 90 frames per picture, global frame 200 is picture 2, frame 20 within it. Frames past
        // the last picture draw nothing.
        if (pictureIndex < pictures.size()) {
            // 当前图片不一样，或者是第一帧
            if (pictureIndex != currentPicture || f == 0) {
                // A rebuild happens on a picture change or when f is 0, so seeking back to the
                // start always reloads picture 0.
                if (renderer != null) {
                    renderer.releaseTextures(); // 回收上一张图片的纹理
                }

                int templateAnimationIndex = pictureIndex % template.getActions().size();

                // The preview renderer gets no background textures and no clear flag, so it draws
                // only the picture.
                renderer = new VideoRenderer(this.context, this.framesPerPicture, this.secondsPerPicture,
                        this.pictures.get(pictureIndex));
                renderer.setFilter(filter);
                // 设置需要应用于图片上的actions
                renderer.setActions(template.getActions().get(templateAnimationIndex)); // 当前动画的脚本
                renderer.setOutputSize(outputWidth, outputHeight);
                this.currentPicture = pictureIndex;
                renderer.setTemplate(template);
                renderer.setEncoder(this);
            }
            // 这里是相对于当前图片的偏移量
            int frameInPicture = f % (int) (framesPerPicture * secondsPerPicture);
            renderer.seekTo(frameInPicture);
        }
    }

    @Override
    public void encode(File outputMovie, Listener listener) {
        this.listener = listener;
        // One encode per instance. created is set once an attempt has run through, so any later
        // call throws.
        if (created) {
            throw new RuntimeException("Already created");
        }

        try {
            // framesPerPicture is passed as the encoder frame rate.
            prepare(MIME_TYPE, outputWidth, outputHeight, BIT_RATE, framesPerPicture, outputMovie);

            encodeFrames(); // 进行编码
        } catch (IOException e) {
        	// IOException is rethrown unchecked. Other exceptions are printed and rethrown, so the
        	// caller learns that the file was not written.
        	throw new RuntimeException(e);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            throw ex;
        }

        // Reached only when encodeFrames returned without throwing.
        created = true;
    }

    public void onComplete() {
    }

    public void setPictures(List<PicInfoDto> pictures) {
        this.pictures = pictures;
    }

    public void setTransformMatrix(float[] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }
}
