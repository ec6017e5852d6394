/*
 * Pairs one decoded thumbnail bitmap with its page index; GalleryBitmapAdapter caches these and
 * looks them up by page.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.graphics.Bitmap;

class ThumbnailItem {
    final Bitmap bitmap;
    final int page;
    private final GalleryBitmapAdapter adapter;

    public ThumbnailItem(GalleryBitmapAdapter adapter, int pageId, Bitmap bitmap) {
        this.adapter = adapter;
        this.page = pageId;
        this.bitmap = bitmap;
    }
}
