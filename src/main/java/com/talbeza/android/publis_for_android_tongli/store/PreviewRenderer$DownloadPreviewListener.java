/*
 * Callback given the result code of a finished preview list download.
 */
package com.talbeza.android.publis_for_android_tongli.store;

interface PreviewRenderer$DownloadPreviewListener {
    void onDownloadFinished(int result);
}
