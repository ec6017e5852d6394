/*
 * Request for the loader thread to render the page numbered pageIndex.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

class ThumbnailLoaderItem {
    final GalleryBitmapAdapter adapter;
    final int pageIndex;

    public ThumbnailLoaderItem(GalleryBitmapAdapter adapter, int position) {
        this.adapter = adapter;
        this.pageIndex = position;
    }
}
