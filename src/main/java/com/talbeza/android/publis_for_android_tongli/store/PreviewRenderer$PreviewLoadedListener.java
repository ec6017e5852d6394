/*
 * Receives each preview image that is ready, with its view.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.widget.ImageView;

interface PreviewRenderer$PreviewLoadedListener {
    void onPreviewLoaded(String fileName, ImageView imageView);
}
