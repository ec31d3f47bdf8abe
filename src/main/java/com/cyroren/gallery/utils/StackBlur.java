/*
 * Resamples a bitmap to a target size by area averaging, which blurs it when shrinking. Source and
 * target rows are laid over a shared grid: a source pixel spans the target size in units and a
 * target pixel spans the source size. Each source pixel adds to the running sums of the target
 * column it overlaps, weighted by the overlap area. Colours are premultiplied by alpha while
 * summing and divided back when a row is written. Finished pixels go both into the pixel array
 * and, inside the target bounds, into the new bitmap.
 */
package com.cyroren.gallery.utils;

import android.graphics.Bitmap;

public class StackBlur {
    /**
     * Row-major ARGB pixels with a stride of bitmapWidth; it holds the source and also receives
     * each pixel written out.
     */
    protected int[] pixels;
    private int targetWidth;
    private int targetHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Weighted channel sums for the target row being built, indexed by target column; they are
     * reset each time a new target row starts.
     */
    float[] redSums;
    float[] greenSums;
    float[] blueSums;
    float[] alphaSums;

    public StackBlur(Bitmap original) {
        this.bitmapWidth = original.getWidth();
        this.bitmapHeight = original.getHeight();
        this.pixels = new int[this.bitmapWidth * this.bitmapHeight];
        original.getPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);

        int a;
        int r;
        int g;
        int b;
        // Splits each pixel into its four 8-bit channels and packs them back in the same ARGB
        // order, so every value stays as getPixels returned it.
        for(int y = 0; y < this.bitmapHeight; ++y) {
            for(int x = 0; x < this.bitmapWidth; ++x) {
                a = this.pixels[y * this.bitmapWidth + x] >> 24 & 255;
                r = this.pixels[y * this.bitmapWidth + x] >> 16 & 255;
                g = this.pixels[y * this.bitmapWidth + x] >> 8 & 255;
                b = this.pixels[y * this.bitmapWidth + x] & 255;
                this.pixels[y * this.bitmapWidth + x] = a << 24 | r << 16 | g << 8 | b;
            }
        }

    }

    public Bitmap blur(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.redSums = new float[this.bitmapWidth];
        this.greenSums = new float[this.bitmapWidth];
        this.blueSums = new float[this.bitmapWidth];
        this.alphaSums = new float[this.bitmapWidth];
        Bitmap dest = Bitmap.createBitmap(this.targetWidth, this.targetHeight, Bitmap.Config.ARGB_8888);
        this.blurRows(0, 0, this.bitmapWidth, this.bitmapHeight, dest);

        return dest;
    }

    // Accumulates weighted source pixels into per-column sums and writes finished rows
    private void blurRows(int fromX, int fromY, int width, int height, Bitmap bitmap) {
        // heightRest counts the grid units left in the current source row (targetHeight per row);
        // writeY counts those left in the current target row (bitmapHeight per row).
        int heightRest = this.targetHeight;
        int posY = 0;
        int writeY = 0;
        int readY = fromY;

        while(readY < fromY + height) {
            if(writeY == 0) {
                for(int a = 0; a < this.targetWidth; ++a) {
                    this.redSums[a] = this.greenSums[a] = this.blueSums[a] = this.alphaSums[a] = 0.0F;
                }

                writeY = this.bitmapHeight;
            }

            // The slice handled in this pass is the smaller of the two remainders, so a slice
            // never crosses either a source-row or a target-row boundary.
            int rowHeight = heightRest < writeY?heightRest:writeY;
            int readX = 0;
            int posX = 0;
            int widthRest = 0;
            int sumRest = this.bitmapWidth;
            float a1 = 0.0F;
            float r1 = 0.0F;
            float g1 = 0.0F;
            float b1 = 0.0F;

            while(readX < width) {
                // A new source pixel is read only when the previous one has been fully shared out
                // across target columns.
                if(widthRest == 0) {
                    widthRest = this.targetWidth;
                    a1 = (float)this.alphaAt(readX, readY);
                    r1 = (float)this.redAt(readX, readY);
                    g1 = (float)this.greenAt(readX, readY);
                    b1 = (float)this.blueAt(readX, readY);
                    // Premultiplies the colour so transparent pixels add little colour; a pixel
                    // with alpha 0 adds none.
                    if(a1 != 255.0F) {
                        float alphaRatio = a1 / 255.0F;
                        r1 *= alphaRatio;
                        g1 *= alphaRatio;
                        b1 *= alphaRatio;
                    }
                }

                // Example with source width 4 and target width 2: each source pixel spans 2 units
                // and each target column spans 4, so column 0 gets source pixels 0 and 1 at weight
                // 2 times rowHeight each, then column 1 gets pixels 2 and 3.
                int rest = widthRest < sumRest?widthRest:sumRest;
                float weight = (float)rest * rowHeight;
                this.alphaSums[posX] += weight * a1;
                this.redSums[posX] += weight * r1;
                this.greenSums[posX] += weight * g1;
                this.blueSums[posX] += weight * b1;
                widthRest -= rest;
                if(widthRest == 0) {
                    ++readX;
                }

                // When a target column has received its full bitmapWidth units, accumulation moves
                // to the next column.
                sumRest -= rest;
                if(sumRest == 0) {
                    ++posX;
                    sumRest = this.bitmapWidth;
                }
            }

            // A target row is complete only when all of its bitmapHeight units have been filled.
            writeY -= rowHeight;
            // While each further whole target row still fits in what is left of the source row,
            // the same sums are written again to the next row.
            if(writeY == 0) {
                do {
                    this.writeRow(posY, bitmap);
                    ++posY;
                    heightRest -= rowHeight;
                    if(heightRest < rowHeight) {
                        break;
                    }
                } while(rowHeight == this.bitmapHeight);
            } else {
                heightRest -= rowHeight;
            }

            // A source row is left only after all of its targetHeight units have been shared out.
            if(heightRest == 0) {
                heightRest = this.targetHeight;
                ++readY;
            }
        }
    }

    private void writeRow(int writeY, Bitmap bitmap) {
        // Every target pixel collects exactly bitmapWidth times bitmapHeight grid units of weight,
        // so dividing by this gives the average.
        float pixelCount = (float)this.bitmapWidth * (float)this.bitmapHeight;

        for(int x = 0; x < this.bitmapWidth; ++x) {
            float coef = pixelCount;
            int alpha = Math.round(this.alphaSums[x] / pixelCount);
            if(alpha <= 0) {
                alpha = 0;
                coef = pixelCount;
            } else if(alpha >= 255) {
                alpha = 255;
                coef = pixelCount;
            } else {
                // Dividing the premultiplied sums by the alpha sum over 255 undoes the
                // premultiply. Example: equal weights w of opaque red and fully transparent give
                // alpha round(255w/2w) = 128 and red 255w/w = 255, so the red is not darkened.
                coef = this.alphaSums[x] / 255.0F;
            }

            int r = Math.round(this.redSums[x] / coef);
            int g = Math.round(this.greenSums[x] / coef);
            int b = Math.round(this.blueSums[x] / coef);
            if(r < 0) {
                r = 0;
            } else if(r > 255) {
                r = 255;
            }

            if(g < 0) {
                g = 0;
            } else if(g > 255) {
                g = 255;
            }

            if(b < 0) {
                b = 0;
            } else if(b > 255) {
                b = 255;
            }

            this.setPixelArgb(bitmap, x, writeY, r, g, b, alpha);
        }

    }

    private void setPixelArgb(Bitmap bitmap, int x, int y, int r, int g, int b, int a) {
        this.pixels[y * this.bitmapWidth + x] = (a << 24) + (r << 16) + (g << 8) + b;
        // Pixels outside the target size are kept in the array only and not set on the bitmap.
        if(x < this.targetWidth && y < this.targetHeight) {
            bitmap.setPixel(x, y, this.pixels[y * this.bitmapWidth + x]);
        }

    }

    private int alphaAt(int x, int y) {
        return (this.pixels[y * this.bitmapWidth + x] & -16777216) >>> 24;
    }

    private int redAt(int x, int y) {
        return (this.pixels[y * this.bitmapWidth + x] & 16711680) >>> 16;
    }

    private int greenAt(int x, int y) {
        return (this.pixels[y * this.bitmapWidth + x] & '\uff00') >>> 8;
    }

    private int blueAt(int x, int y) {
        return this.pixels[y * this.bitmapWidth + x] & 255;
    }
}
