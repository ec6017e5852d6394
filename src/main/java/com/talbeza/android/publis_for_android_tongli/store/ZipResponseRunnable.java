/*
 * Handles the download response on the handler thread. It drops out when the view is stopped or
 * detached, notifies the reload-button listener, and then acts on the HTTP status: 200 keeps the
 * temp cache and stores Last-Modified, while 304 shows the already cached HTML or falls back to
 * initialUrl or contentsUrl. Every path other than 200 ends in the finally cleanup, which runs
 * doAfterDownload and then removes the temp cache.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;

import java.net.HttpURLConnection;

/** {@link ZipReceiveListener#onResponse} の結果をハンドラのスレッドで処理する Runnable。 */
class ZipResponseRunnable implements Runnable {
    final ZipReceiveListener outer;
    final MGConnectionManager$MGResponse response;

    ZipResponseRunnable(final ZipReceiveListener outer, final MGConnectionManager$MGResponse response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        // Starts true so that early returns and exceptions also trigger cleanup; only the 200 case
        // clears it.
        boolean receiveFailed = true;
        try {
            // 停止済みまたはデタッチ済みの場合は後片付けのみ行う
            if (outer.webView.stopped || outer.webView.detached) {
                Log.i("PUBLIS", "StoreWebView#onZipContentsReceiveFinished skipped, mOnStopped=" + outer.webView.stopped
                        + ", isDetached=" + outer.webView.detached);
                return;
            }

            // Only a result code that parseResultCode maps to zero counts as success. The listener is
            // still notified before the failure return.
            boolean success = (MGConnectionManager.parseResultCode(response.resultCode) == 0);

            if (outer.webView.reloadButtonListener != null) {
                StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener =
                        outer.webView.reloadButtonListener;
                Context context = outer.webView.getContext();
                StoreWebView webView = outer.webView;

                if (success) {
                    reloadButtonListener.onReceiveFinished();
                } else {
                    reloadButtonListener.onReceiveFinished();
                }
            }
            if (!success) {
                Log.e("PUBLIS",
                        "StoreWebView#onZipContentsReceiveFinished skipped, code =" + response.resultCode);
                return;
            }
            // Example: code maps to 0 and status 304, so receiveFailed stays true and the temp
            // cache is removed after showing the cached page.
            switch (response.httpStatus) {
                case HttpURLConnection.HTTP_OK: // 200
                    receiveFailed = false;
                    // Last-Modified をキャッシュ
                    outer.webView.zipLastModifiedCache = response.lastModified;
                    break;
                case HttpURLConnection.HTTP_NOT_MODIFIED: // 304
                    // With no cached HTML, initialUrl is preferred and contentsUrl is used only
                    // when initialUrl is null.
                    String cachedHtmlUrl = outer.webView.findCachedHtml();
                    if (cachedHtmlUrl == null) {
                        Log.e("PUBLIS",
                                "StoreWebView#onZipContentsReceiveFinished can not find received html contents.");
                        outer.webView.deleteTempCacheDirectory(null);
                        if (outer.webView.initialUrl != null) {
                            outer.webView.loadUrl(outer.webView.initialUrl);
                        } else {
                            outer.webView.loadUrl(outer.webView.contentsUrl);
                        }
                    } else {
                        // Skipping the load when that page is already shown avoids reloading it.
                        String currentUrl = outer.webView.webView.getUrl();
                        // すでに同じ URL が読み込まれていれば何もしない
                        if ((currentUrl == null) || !currentUrl.equals(cachedHtmlUrl)) {
                            outer.webView.loadUrl(cachedHtmlUrl);
                        }
                    }
                    break;
                default:
                    Log.e("PUBLIS",
                            "StoreWebView#onZipContentsReceiveFinished response failed, http response ="
                                    + response.httpStatus);
                    break;
            }
        } finally {
            // A 200 response leaves the temp cache for the following unzip step.
            if (receiveFailed) {
                outer.webView.doAfterDownload();
                outer.removeTempCache();
            }
        }
    }
}
