/*
 * Handles the end of extraction on the handler thread. doAfterDownload runs first on every path,
 * even when the view is stopped or detached. On success it loads the HTML, by content reference in
 * landscape layout and otherwise as cached contents only if that page is not already shown. The
 * finally block removes the temp cache on any failure, and on success processes messages only
 * outside landscape layout.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** 解凍処理の終了をハンドラのスレッドで処理する Runnable。 */
class ZipUnzipFinishedRunnable implements Runnable {
    final ZipReceiveListener outer;
    final boolean success;

    ZipUnzipFinishedRunnable(final ZipReceiveListener outer, final boolean success) {
        this.outer = outer;
        this.success = success;
    }

    @Override
    public void run() {
        // Cleared only after the success check, so a stopped or detached view and a false result
        // both remove the temp cache.
        boolean processingFailed = true;
        outer.webView.doAfterDownload();

        try {
            // 停止済みまたはデタッチ済みの場合は後片付けのみ行う
            if (outer.webView.stopped || outer.webView.detached) {
                Log.i("PUBLIS", "StoreWebView#onUnZipFinished skipped, mOnStopped="
                        + outer.webView.stopped + ", isDetached=" + outer.webView.detached);
                return;
            }
            if (outer.webView.reloadButtonListener != null) {
                StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener =
                        outer.webView.reloadButtonListener;
                Context context = outer.webView.getContext();
                StoreWebView webView = outer.webView;
                View.OnClickListener reloadButtonClickListener = outer.webView.reloadClickListener;
                boolean doComplete = success;
                // The listener is notified before the success check, so it hears about failed
                // extractions too.
                reloadButtonListener.onUnZipFinished();
            }
            if (!success) {
                Log.i("PUBLIS", "StoreWebView#onUnZipFinished end, result=false");
                return;
            }
            // 必要があれば WebView に HTML をロードする
            processingFailed = false;
            if (outer.webView.useLandscapeLayout) {
                outer.webView.loadHtmlContentsReference(outer.webView.zipLastModifiedCache);
            } else {
                String currentUrl = outer.webView.webView.getUrl();
                if ((currentUrl == null) || !currentUrl.equals(outer.webView.findHtmlContentsUrl())) {
                    outer.webView.tryLoadCachedContents();
                }
            }
        } finally {
            // removeTempCache also calls processMessages, so messages are processed on every path
            // except landscape success.
            if (processingFailed) {
                outer.removeTempCache();
            } else if (!outer.webView.useLandscapeLayout) {
                outer.webView.processMessages();
            }
        }
    }
}
