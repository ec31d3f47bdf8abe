/*
 * Draws one picture, cropped to a centered square, through an image filter and drives its
 * animation. A constructor decodes the file, uploads it as a texture and creates the filter. The
 * owner then sets actions, output size, encoder and template. renderPicture plays every action in
 * order for encoding, while seekTo finds the action that covers a frame and draws only that frame.
 * Animation renderers call onDraw with their matrix, which paints the optional background and then
 * the picture.
 */
package com.cyroren.gallery.preview.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cyroren.gallery.R;
import com.cyroren.gallery.preview.filter.GPUImageFilterTools;
import com.cyroren.gallery.preview.filter.ImageFilter;
import com.cyroren.gallery.preview.filter.ToneCurveFilter;
import com.cyroren.gallery.preview.gl.MatrixUtils;
import com.cyroren.gallery.preview.gl.TextureUtils;
import com.cyroren.gallery.preview.objects.FilterItem;
import com.cyroren.gallery.preview.objects.Template;
import com.cyroren.gallery.preview.template.AnimationAction;
import com.cyroren.gallery.service.dto.PicInfoDto;
import com.cyroren.gallery.utils.BitmapUtils;

import java.util.ArrayList;

public class VideoRenderer {


    public static final String MIME_TYPE = "video/avc";
    public static final int WIDTH = 480;
    public static final int HEIGHT = 480;
    private static final int BIT_RATE = 500000;

    private int frameRate = 30;
    private ImageFilter filter;
    private int[] textureIds; // 当前图片的纹理id
    private int[] outputTextures;
    /**
     * Each action's span is in seconds, so span × frameRate gives its frame count.
     */
    private ArrayList<AnimationAction> actions; // 当前图片对应的动画脚本
    private VideoEncoder encoder;
    private float duration = 3;
    private Template template;
    private int viewWidth = -1;

    /**
     * A fixed perspective-and-depth matrix for the background, built once by
     * createTransformMatrix.
     */
    private float[] baseMatrix;
    private int outputWidth, outputHeight;
    private Bitmap sourceBitmap; // 原始的bitmap图片

    private boolean clearBeforeDraw = false; // 渲染前是否清除当前的画面背景
    private Context context;

    public VideoRenderer(Context context, int frameRate, float duration, PicInfoDto dto) {
        this.context = context;
        this.frameRate = frameRate; // 指定渲染帧率
        this.duration = duration; // 每一幅图片占用的时长
        // Decoded with 720 as its sampling target, then cropped to the central square.
        this.sourceBitmap = BitmapUtils.cropToSquareCenter(BitmapUtils.decodeSampledUpright(dto.getPath(), 720));
        // 转成纹理，准备绘制
        this.initTextures();
    }

    public VideoRenderer(Context context, int frameRate, float duration, PicInfoDto dto, FilterItem config) {
        this.context = context;
        this.frameRate = frameRate; // 指定渲染帧率
        this.duration = duration; // 每一幅图片占用的时长
        this.sourceBitmap = BitmapUtils.cropToSquareCenter(BitmapUtils.decodeSampledUpright(dto.getPath(), 720));
        // 转成纹理，准备绘制
        this.initTextures(config);
    }

    public int getOutputWidth() {
        return this.outputWidth;
    }

    public void setOutputSize(int width, int height) {
        // The constructors always set filter, so the setSize call below never meets a null filter.
        this.outputWidth = width;
        this.outputHeight = height;

        // 需要设置视口的尺寸
        this.filter.setSize(width, height);
    }

    public int getOutputHeight() {
        return this.outputHeight;
    }

    public void setEncoder(VideoEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * pictureIndex becomes the timestamp base. Every action runs in order at its
     * frame offset. The textures are then deleted, so this instance cannot draw again.
     */
    public void renderPicture(int pictureIndex) {
        int offsetInAction = 0;
        for (int i = 0; i < actions.size(); i++) {
            // 获取一个动画,使用工厂方法，获取某个类型的AnimationRenderer, 动画渲染器
            AnimationAction action = actions.get(i);

            if (i > 0) {
                // The compound assignment truncates to int. Spans of 1.0 s and 2.0 s at 30 fps
                // give offsets 0 and 30 for the first two actions.
                offsetInAction += actions.get(i - 1).getSpan() * frameRate;
            }
            // create returns null for types it does not handle, and the next line calls animate on
            // its result.
            AnimationRenderer animationRenderer = AnimationRenderer.create(action, frameRate, this);
            // 对当前动作进行动画
            animationRenderer.animate(action, encoder, pictureIndex, offsetInAction);
        }

        releaseTextures();
    }

    public void setActions(ArrayList<AnimationAction> actions) {
        this.actions = actions;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    /**
     * 跳转到某一帧
     */
    public void seekTo(int f) {
        // 寻找对应的actions
        int actionIndex = findActionIndex(f);

        AnimationRenderer animationRenderer = AnimationRenderer.create(actions.get(actionIndex), frameRate, this);
        int offsetInAction = computeOffsetInAction(f, actionIndex);
        // 渲染其中的某一个动画的某一帧
        animationRenderer.renderFrame(actions.get(actionIndex), offsetInAction);
    }

    /**
     * 转成纹理
     */
    private void initTextures() {
        // sourceBitmap是原始的bitmap
        textureIds = TextureUtils.loadTexture(sourceBitmap, false);

        // 获取滤镜
        if (filter == null) {
            // Filter is always null during construction, so a white-balance filter is always built
            // here.
            filter = GPUImageFilterTools.createFilter(context, GPUImageFilterTools.FilterType.WHITE_BALANCE);
            filter.init();
        }

        baseMatrix = createTransformMatrix();
    }

    private void initTextures(FilterItem config) {
        // sourceBitmap是原始的bitmap
        textureIds = TextureUtils.loadTexture(sourceBitmap, false);

        // 获取滤镜
        if (filter == null) {
            filter = GPUImageFilterTools.createFilter(context, config.getType());
            // A tone curve filter needs curve data before init, so the item's curve is loaded from
            // raw resources here.
            if (config.getType() == GPUImageFilterTools.FilterType.TONE_CURVE) {
                ((ToneCurveFilter) filter).setToneCurve(context.getResources().openRawResource(config.getCurveRes()));
            }
            filter.init();
        }

        baseMatrix = createTransformMatrix();
    }

    public void setFilter(ImageFilter filter) {
        // Ignored unless the filter is non-null and already initialized; otherwise the
        // constructor's filter stays in use.
        if (filter != null && filter.isInitialized()) {
            this.filter = filter;
        }
    }

    public void releaseTextures() {
        // Deletes only the first id, which is the picture texture.
        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds, 0);
        }
    }

    /**
     * Returns the first action whose cumulative end frame is at least f. With spans of 1 s and 2 s
     * at 30 fps, f = 30 maps to action 0 (which ends at 30) and f = 31 to action 1. An f beyond
     * every action falls back to 0.
     */
    private int findActionIndex(int f) {
        int totalFrames = 0;

        for (int i = 0; i < actions.size(); i++) {
            totalFrames += actions.get(i).getSpan() * frameRate;
            if (totalFrames >= f) {
                return i;
            }
        }

        return 0;
    }

    // 获取偏移位置
    private int computeOffsetInAction(int f, int actionIndex) {
        int totalFrames = 0;

        for (int i = 0; i < actionIndex; i++) {
            totalFrames += actions.get(i).getSpan() * frameRate;
        }

        // Subtracts the frames of all earlier actions, so f = 31 in action 1 gives offset 1. With
        // the fallback index 0, the offset is f itself.
        return f - totalFrames;
    }

    @SuppressLint("WrongCall")
    public void onDraw(float[] matrix) {
        // Color and depth are cleared in two calls. The background is drawn next, so the picture
        // lands on top of it.
        if (clearBeforeDraw) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        }

        // 先绘制背景纹理
        drawBackground(baseMatrix);

        // Compares the template name with the eighth entry of template_name_array. On a match the
        // filter size becomes 600×600 and stays that way for later draws.
        if (template != null && template.getName().equals(context.getResources().getStringArray(R.array.template_name_array)[7])) {
            filter.setSize(600, 600);
        }
        filter.draw(textureIds[0], matrix);
    }

    public void setOutputTextures(int[] outputTextures) {
        this.outputTextures = outputTextures;
    }

    private void drawBackground(float[] matrix) {
        if (outputTextures != null && outputTextures.length > 0) {
            // Draws only the first background texture, always with baseMatrix.
            filter.draw(outputTextures[0], baseMatrix);
        }
    }

    private float[] createTransformMatrix() {
        float[] projection = new float[16];
        float[] model = new float[16];
        float[] temp = new float[16];
        // Uses a 45° field of view, aspect 1, near plane 1 and far plane 10. Translating to z = -2
        // places the quad between the planes, at the same depth the animations use.
        MatrixUtils.perspectiveM(projection, 45, 1, 1, 10);
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, 0, 0, -2);

        Matrix.multiplyMM(temp, 0, projection, 0, model, 0);
        System.arraycopy(temp, 0, projection, 0,
                temp.length);
        // Returns projection × model.
        return projection;
    }

    public void setClearBeforeDraw(boolean clearBeforeDraw) {
        this.clearBeforeDraw = clearBeforeDraw;
    }

}
