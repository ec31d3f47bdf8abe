/*
 * Maps each FilterType to a new ImageFilter. Creating a filter needs no GL context. The caller
 * still has to call init on the GL thread and setSize before the first draw.
 */
package com.cyroren.gallery.preview.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class GPUImageFilterTools {

    /**
     * A new, uninitialized filter of the type. A TONE_CURVE filter draws with the identity curve
     * until a curve is set.
     */
    public static ImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case TONE_CURVE:
                return new ToneCurveFilter();
            case GRAYSCALE:
                // Grayscale needs no uniforms of its own, so the plain filter class is enough.
                return new DefaultImageFilter(GPUImageGrayscaleFilter.GRAYSCALE_FRAGMENT_SHADER);
            case WHITE_BALANCE:
                // Its temperature and tint uniforms keep GL's initial 0, the neutral balance
                // (5000 K, tint 0), so the picture comes out as it is.
                return new DefaultImageFilter(GPUImageWhiteBalanceFilter.WHITE_BALANCE_FRAGMENT_SHADER);
            default:
                // RAW, and any type without a case, draws the picture unchanged.
                return new DefaultImageFilter();
        }
    }

    public enum FilterType {
        RAW,
        TONE_CURVE,
        GRAYSCALE,
        WHITE_BALANCE
    }
}
