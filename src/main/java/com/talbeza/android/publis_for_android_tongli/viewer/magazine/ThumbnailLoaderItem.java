/*
 * A pending thumbnail load request for one page index, queued by ThumbnailLoaderThread at most
 * once per page.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class ThumbnailLoaderItem {
    final int page;
    private final GalleryBitmapAdapter adapter;

    public ThumbnailLoaderItem(GalleryBitmapAdapter adapter, int pageId) {
        this.adapter = adapter;
        this.page = pageId;
    }
}
