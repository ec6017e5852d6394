/*
 * Callback from the loader thread once a queued preview image download ends.
 */
package com.talbeza.android.publis_for_android_tongli.store;

interface PreviewRenderer$GetPreviewImageListener {
    void onPreviewImageLoaded(String contentId, String fileName);
}
