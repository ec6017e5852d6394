package com.talbeza.android.publis_for_android_tongli.store;

/**
 * Fired when a prepare call has nothing more to deliver, including failure or no preview.
 */
public interface PreviewRenderer$PreviewAllLoadedListener {
    void onAllPreviewsLoaded();
}
