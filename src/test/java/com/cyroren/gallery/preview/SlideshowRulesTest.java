package com.cyroren.gallery.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import com.cyroren.gallery.R;
import com.cyroren.gallery.TestPhotos;
import com.cyroren.gallery.preview.animation.VideoRenderer;
import com.cyroren.gallery.preview.filter.ToneCurveFilter;
import com.cyroren.gallery.preview.gl.MatrixUtils;
import com.cyroren.gallery.preview.template.PreviewAnimations;
import com.cyroren.gallery.service.dto.PicInfoDto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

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
        assertEquals(-2f + 2f * 5 / 9, model[12], 1e-4f);

        renderer.seekTo(9 + 36);
        model = model(drawn);
        assertEquals(0f, model[12], 1e-4f);
        assertEquals(-0.06f, model[13], 1e-4f);
        assertEquals(1.075f, model[0], 1e-4f);
    }

    @Test
    public void toneCurveFileGivesCurvesThroughItsPoints() throws Exception {
        int[][] curves;
        try (InputStream in = context.getResources().openRawResource(R.raw.fresh)) {
            curves = ToneCurveFilter.readCurves(in);
        }
        assertEquals(4, curves.length);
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

    // The renderer draws with projection * model; the projection is the perspective it builds.
    private static float[] model(float[] drawn) {
        float[] projection = new float[16];
        float[] inverse = new float[16];
        float[] model = new float[16];
        MatrixUtils.perspectiveM(projection, 45, 1, 1, 10);
        Matrix.invertM(inverse, 0, projection, 0);
        Matrix.multiplyMM(model, 0, inverse, 0, drawn, 0);
        return model;
    }
}
