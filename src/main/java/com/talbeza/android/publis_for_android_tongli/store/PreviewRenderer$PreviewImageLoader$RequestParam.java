/*
 * Holds one queued image download for the loader thread: the content id and file name that are
 * reported back, the source url, the view, and the listener to call. The file name is also the
 * queue's duplicate key.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.widget.ImageView;

class PreviewRenderer$PreviewImageLoader$RequestParam {
    final PreviewRenderer$PreviewImageLoader loader;
    final String contentId;
    final String url;
    final String fileName;
    final ImageView imageView;
    final PreviewRenderer$GetPreviewImageListener listener;

    PreviewRenderer$PreviewImageLoader$RequestParam(PreviewRenderer$PreviewImageLoader loader, String contentId, String url, String fileName, ImageView imageView, PreviewRenderer$GetPreviewImageListener listener) {
        this.loader = loader;
        this.contentId = contentId;
        this.url = url;
        this.fileName = fileName;
        this.imageView = imageView;
        this.listener = listener;
    }
}
