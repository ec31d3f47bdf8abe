package com.cyroren.gallery.preview.filter;

/**
 * Transforms the image into an embossed image with the intensity being the convolution
 */
public class EmbossFilter extends ConvolutionFilter {
    private float intensity;

    /**
     * Initializes the filter with an intensity of 1.0.
     */
    public EmbossFilter() {
        this(1.0f);
    }

    /**
     * Initializes the filter with the given intensity.
     * @param intensity The intensity of the convolution
     */
    public EmbossFilter(final float intensity) {
        this.intensity = intensity;
    }

    @Override public void onInit() {
        super.onInit();

        // Apply the stored intensity to the kernel once the filter is initialized
        setIntensity(intensity);
    }

    /**
     * Rebuilds the 3x3 kernel from the new intensity. The centre stays 1.0 and the other entries
     * cancel in pairs, so the kernel always sums to 1. Intensity 0 gives the identity kernel, and
     * intensity 1 gives -2,-1,0 / -1,1,1 / 0,1,2.
     */
    public void setIntensity(float newIntensity) {
        intensity = newIntensity;

        float[] mat = new float[] {
                -2.0f * newIntensity, -1.0f * newIntensity, 0.0f,
                -1.0f * newIntensity, 1.0f, 1.0f * newIntensity,
                0.0f, 1.0f * newIntensity, 2.0f * newIntensity
        };

        setConvolutionKernel(mat);
    }

    public float getIntensity() {
        return intensity;
    }
}
