/*
 * Runs on the download thread once the preview list file download ends. A zero result continues
 * into loadPreviewImages with the item, url and list name captured at creation. Any other result
 * clears the item's loading flag and fires the all-loaded listener, so a waiting caller still
 * hears that nothing more will come.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

class PreviewRenderer$1 implements PreviewRenderer$DownloadPreviewListener {
    final MGOnlineContentsListItem item;
    final String previewUrl;
    final String previewName;
    final PreviewRenderer renderer;

    PreviewRenderer$1(PreviewRenderer renderer, MGOnlineContentsListItem item, String previewUrl, String previewName) {
        this.renderer = renderer;
        this.item = item;
        this.previewUrl = previewUrl;
        this.previewName = previewName;
    }

    @Override
    public final void onDownloadFinished(int result) {
        if (result == 0) {
            this.renderer.loadPreviewImages(this.item, this.previewUrl, this.previewName);
            return;
        }
        this.item.setPreviewLoading(false);
        synchronized (this.renderer.allLoadedListenerLock) {
            if (this.renderer.previewAllLoadedListener != null) {
                this.renderer.previewAllLoadedListener.onAllPreviewsLoaded();
            }
        }
    }
}
