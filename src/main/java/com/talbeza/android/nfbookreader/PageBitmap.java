/*
 * Pairs a bitmap with the sheet's size and the sheet-to-bitmap scale, all fixed at construction. A
 * drawer scales its canvas by scale so that sheet coordinates land in the bitmap: a 1000-wide
 * sheet at scale 0.5 fills 500 bitmap pixels.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;

/**
 * A bitmap to draw a sheet into, with the sheet's own size and the scale from the sheet to the
 * bitmap (below 1 when the bitmap is smaller than the sheet).
 */
public class PageBitmap {
    private final Bitmap bitmap;
    public final int width;
    public final int height;
    public final float scale;

    public PageBitmap(Bitmap bitmap, int width, int height, float scale) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
