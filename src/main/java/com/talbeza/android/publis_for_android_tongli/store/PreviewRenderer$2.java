/*
 * Called on the loader thread when an image download ends. Under requestLock it finds the group
 * with the same content id, then the first image in it with the same file name, and sets that
 * image's flag. It then runs deliverLoadedImages while still holding the lock. A pair with no
 * match is ignored.
 */
package com.talbeza.android.publis_for_android_tongli.store;

class PreviewRenderer$2 implements PreviewRenderer$GetPreviewImageListener {
    final PreviewRenderer renderer;

    PreviewRenderer$2(PreviewRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void onPreviewImageLoaded(String contentId, String fileName) {
        synchronized (this.renderer.requestLock) {
            for (PreviewRenderer$RequestPrev request : this.renderer.requests) {
                if (request.contentId.equals(contentId)) {
                    for (PreviewRenderer$PrevImg image : request.images) {
                        if (image.fileName.equals(fileName)) {
                            image.loaded = true;
                            PreviewRenderer.deliverLoadedImages(this.renderer);
                            return;
                        }
                    }
                }
            }
        }
    }
}
