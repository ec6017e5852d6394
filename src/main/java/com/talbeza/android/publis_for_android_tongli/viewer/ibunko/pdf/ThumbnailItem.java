/*
 * Rendered bitmap for one page number, held in the adapter's cache and found and evicted by
 * pageIndex.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

import android.graphics.Bitmap;

class ThumbnailItem {
    final GalleryBitmapAdapter adapter;
    final int pageIndex;
    final Bitmap bitmap;

    public ThumbnailItem(GalleryBitmapAdapter adapter, int position, Bitmap bitmap) {
        this.adapter = adapter;
        this.pageIndex = position;
        this.bitmap = bitmap;
    }
}
