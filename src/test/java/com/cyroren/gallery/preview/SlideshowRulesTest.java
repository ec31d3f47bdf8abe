/*
 * Checks the parts of the slideshow pipeline that run on the JVM. VideoRenderer subclasses copy
 * each final matrix into an array, seekTo moves the renderer to a frame, and model() removes the
 * perspective so translation and scale can be read. The other tests check that encode throws on a
 * missing picture and that a tone curve file parses into four non-decreasing 256-entry tables.
 */
package com.cyroren.gallery.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import com.cyroren.gallery.R;
import com.cyroren.gallery.TestPhotos;
import com.cyroren.gallery.preview.animation.FlashAnimation;
import com.cyroren.gallery.preview.animation.VideoEncoder;
import com.cyroren.gallery.preview.animation.VideoRenderer;
import com.cyroren.gallery.preview.filter.ToneCurveFilter;
import com.cyroren.gallery.preview.gl.MatrixUtils;
import com.cyroren.gallery.preview.objects.Template;
import com.cyroren.gallery.preview.template.AnimationAction;
import com.cyroren.gallery.preview.template.KeyframeAction;
import com.cyroren.gallery.preview.template.PreviewAnimations;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The slideshow maker's rules that run without a GPU: template keyframes and tone curves. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void templateFramesFollowTheirKeyframes() throws Exception {
        PicInfoDto pic = new PicInfoDto();
        pic.setPath(TestPhotos.jpeg(tmp.newFolder(), "a.jpg", "2016:05:01 10:00:00", null, null).getPath());
        final float[] drawn = new float[16];
        // At 30 frames per second, 0.3 s is 9 frames and 2.4 s is 72.
        VideoRenderer renderer = new VideoRenderer(context, 30, 3f, pic) {
            @Override
            public void onDraw(float[] matrix) {
                System.arraycopy(matrix, 0, drawn, 0, 16);
            }
        };
        renderer.setOutputSize(480, 480);
        // First translate template: slide in along x for 0.3 s (9 frames), then the keyframe step
        // (0, 0, scale 1) -> (0, -0.12, scale 1.15) for 2.4 s (72 frames).
        renderer.setActions(PreviewAnimations.createTranslateSequences().get(0));

        renderer.seekTo(5);
        float[] model = model(drawn);
        // Frame 5 of the 9-frame slide from x -2 to 0 gives -2 + 2 x 5 / 9 ≈ -0.889; model[12] is
        // the x translation in OpenGL's column-major order.
        assertEquals(-2f + 2f * 5 / 9, model[12], 1e-4f);

        // Frame 45 is 36 frames into the 72-frame step, half way, so y is -0.12 / 2 = -0.06 and
        // the scale read from model[0] is 1 + 0.15 / 2 = 1.075.
        renderer.seekTo(9 + 36);
        model = model(drawn);
        assertEquals(0f, model[12], 1e-4f);
        assertEquals(-0.06f, model[13], 1e-4f);
        assertEquals(1.075f, model[0], 1e-4f);
    }

    @Test
    public void composeHoldAndFlashFramesSitAtTheQuadsDepth() throws Exception {
        final float[] drawn = new float[16];
        VideoRenderer renderer = capturingRenderer(drawn);
        // A keyframe that only grows the picture, at a position it keeps.
        ArrayList<AnimationAction> grow = new ArrayList<>();
        grow.add(new KeyframeAction(1.0F, 0.1F, 0.2F, 1.0F, 0.0F, 0.1F, 0.2F, 1.2F, 0.0F));
        renderer.setActions(grow);
        renderer.seekTo(15);
        float[] model = model(drawn);
        assertEquals(0.1f, model[12], 1e-4f);
        assertEquals(0.2f, model[13], 1e-4f);
        // model[14] is the z translation, and -2 is the depth the keyframe and the flash frame
        // must share.
        assertEquals(-2f, model[14], 1e-4f);

        // The encoder's flash frames: the first one is shown.
        AnimationAction flash = new AnimationAction(AnimationAction.AnimationType.FLASH, 0F, 1F, 0.3F);
        // FlashAnimation draws through the renderer it is given, so the overridden onDraw captures
        // its frames too.
        new FlashAnimation(30, renderer).animate(flash, null, 0, 0);
        assertEquals(-2f, model(drawn)[14], 1e-4f);
    }

    @Test
    public void bounceStepsStartWhereTheStepBeforeEnds() throws Exception {
        final float[] drawn = new float[16];
        VideoRenderer renderer = capturingRenderer(drawn);
        // First bounce sequence: 0.8 s (24 frames), 1.4 s (42 frames) ending at x 0.00834, then 0.8 s to x 2.1583.
        renderer.setActions(PreviewAnimations.createBounceSequences().get(0));
        // 24 + 42 = 66 ends the second step, so frame 67 is one 24th of the way into the third:
        // 0.00834 + 2.14996 / 24 ≈ 0.0979, which shows the third step starts where the second
        // ended and not at zero.
        renderer.seekTo(24 + 42 + 1);
        assertEquals(0.00834f + (2.1583f - 0.00834f) / 24, model(drawn)[12], 1e-4f);
    }

    @Test
    public void encodingThatFailsTellsItsCaller() throws Exception {
        // A picture whose file is gone by the time it is encoded.
        PicInfoDto pic = new PicInfoDto();
        pic.setPath(new File(tmp.getRoot(), "gone.jpg").getPath());
        VideoEncoder encoder = new VideoEncoder(context, 30, 3f, Template.loadTemplates(context).get(0), 480, 480);
        encoder.setPictures(Collections.singletonList(pic));
        // The missing file must come out of encode as an exception, not as a video written without
        // it.
        assertThrows(RuntimeException.class, () -> encoder.encode(new File(tmp.getRoot(), "v.mp4"), null));
    }

    @Test
    public void toneCurveFileGivesCurvesThroughItsPoints() throws Exception {
        int[][] curves;
        try (InputStream in = context.getResources().openRawResource(R.raw.fresh)) {
            curves = ToneCurveFilter.readCurves(in);
        }
        assertEquals(4, curves.length);
        // Spot values on the curves; the loop below then checks that every curve has 256 entries,
        // never decreases and never exceeds 255.
        assertEquals(146, curves[0][128]);
        assertEquals(255, curves[0][255]);
        assertEquals(128, curves[1][128]);
        assertEquals(8, curves[3][0]);
        for (int[] curve : curves) {
            assertEquals(256, curve.length);
            for (int i = 1; i < 256; i++) {
                assertTrue(curve[i] >= curve[i - 1] && curve[i] <= 255);
            }
        }
    }

    /** A renderer of one photo at 480 x 480 that keeps the matrix of its latest draw in drawn. */
    private VideoRenderer capturingRenderer(final float[] drawn) throws Exception {
        PicInfoDto pic = new PicInfoDto();
        pic.setPath(TestPhotos.jpeg(tmp.newFolder(), "b.jpg", "2016:05:01 10:00:00", null, null).getPath());
        VideoRenderer renderer = new VideoRenderer(context, 30, 3f, pic) {
            @Override
            public void onDraw(float[] matrix) {
                System.arraycopy(matrix, 0, drawn, 0, 16);
            }
        };
        renderer.setOutputSize(480, 480);
        return renderer;
    }

    // The renderer draws with projection * model; the projection is the perspective it builds.
    private static float[] model(float[] drawn) {
        float[] projection = new float[16];
        float[] inverse = new float[16];
        float[] model = new float[16];
        MatrixUtils.perspectiveM(projection, 45, 1, 1, 10);
        Matrix.invertM(inverse, 0, projection, 0);
        // Multiplying the inverse projection by drawn cancels the projection and leaves the model,
        // so the arguments above must stay equal to the renderer's or every value read from the
        // result shifts.
        Matrix.multiplyMM(model, 0, inverse, 0, drawn, 0);
        return model;
    }
}
