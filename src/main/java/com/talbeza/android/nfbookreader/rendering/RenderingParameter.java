/*
 * Groups the three inputs of one page draw into a single value whose fields are all final and set
 * only by the constructor, so a change of zoom or region means building a new instance.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.PageBitmap;

/**
 * What a page is drawn into: the bitmap, the zoom, and the zoomed region to draw (null for the
 * whole page).
 */
public final class RenderingParameter {
    public final PageBitmap bitmap;
    public final float scale;
    public final RectF viewport;

    public RenderingParameter(PageBitmap bitmap, float scale, RectF viewport) {
        this.bitmap = bitmap;
        this.scale = scale;
        this.viewport = viewport;
    }
}
