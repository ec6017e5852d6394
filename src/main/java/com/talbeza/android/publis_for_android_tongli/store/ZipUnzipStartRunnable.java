/*
 * Handles the start of extraction on the handler thread. A stopped or detached view gets
 * doAfterDownload and temp-cache removal at once; otherwise it only notifies the reload-button
 * listener through onUnZipStart.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.Log;

/** {@link ZipReceiveListener#onDownloaded} の処理をハンドラのスレッドで行う Runnable。 */
class ZipUnzipStartRunnable implements Runnable {
    final ZipReceiveListener outer;

    ZipUnzipStartRunnable(final ZipReceiveListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 停止済みまたはデタッチ済みの場合は後片付けのみ行う
        if (outer.webView.stopped || outer.webView.detached) {
            Log.i("PUBLIS", "StoreWebView#onUnZipStart skipped, mOnStopped=" + outer.webView.stopped
                    + ", isDetached=" + outer.webView.detached);
            // This early return is the only cleanup here; the normal path does none.
            outer.webView.doAfterDownload();
            outer.removeTempCache();
            return;
        }
        if (outer.webView.reloadButtonListener != null) {
            StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener =
                    outer.webView.reloadButtonListener;
            Context context = outer.webView.getContext();
            StoreWebView webView = outer.webView;
            reloadButtonListener.onUnZipStart();
        }
    }
}
