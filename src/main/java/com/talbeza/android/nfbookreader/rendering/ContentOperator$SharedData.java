/*
 * Holds the rendering state that ContentOperator reads and writes only while synchronized on this
 * instance: the current sheet index and ring slot, the rendered sheets, their spare bitmaps, and
 * the zoom applied to slot 3.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.RectF;

final class ContentOperator$SharedData
{
    public int currentIndex;
    public int currentSlot;
    public final RenderedSheet[] sheets;
    public final Bitmap[] spareBitmaps;
    public float scale;
    public RectF scaleRegion;

    public ContentOperator$SharedData() {
        this.currentIndex = Integer.MIN_VALUE;
        this.currentSlot = 0;
        // Slots 0 to 2 form the ring addressed through wrapToSlot, and slot 3 holds the zoomed
        // image of the current sheet.
        this.sheets = new RenderedSheet[4];
        this.spareBitmaps = new Bitmap[4];
    }
}
