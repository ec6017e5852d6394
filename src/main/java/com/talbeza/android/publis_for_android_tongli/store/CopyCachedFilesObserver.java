/*
 * Handles the Boolean result of copying received cache files into place. On failure it deletes the
 * temp cache and removes firstPath and secondPath asynchronously, reloading contentsUrl at once
 * only when that removal returns false. On success it copies the received contents, deleting the
 * targetPath temp cache or falling back to cached contents, then removes firstPath. The finally
 * block processes pending messages, clears zipLastModifiedCache and, when the result ends as a
 * failure, tells the reload-button listener the load finished.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

class CopyCachedFilesObserver implements Observer {
    final StoreWebView webView;
    final String firstPath;
    final String secondPath;
    final String targetPath;

    CopyCachedFilesObserver(final StoreWebView webView, final String firstPath,
                            final String secondPath, final String targetPath) {
        this.webView = webView;
        this.firstPath = firstPath;
        this.secondPath = secondPath;
        this.targetPath = targetPath;
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // data must be a non-null Boolean; anything else throws here, before the try, so none of
        // the finally cleanup runs.
        boolean success = (Boolean) data;

        try {
            if (!success) {
                // ファイルのコピーに失敗した場合
                Log.e("PUBLIS", "StoreWebView#doUpdateCachedContents failed to copy received files!!");
                webView.deleteTempCacheDirectory(null);

                ArrayList<String> tmpToDirs = new ArrayList<String>();
                tmpToDirs.add(firstPath);
                tmpToDirs.add(secondPath);
                // The removal call runs in every case because & does not short-circuit;
                // contentsUrl is loaded here only when removal returns false and the view is
                // neither stopped nor detached.
                if (!webView.removeDirectoriesAsync(tmpToDirs, new CopyCachedFilesInnerObserver(this))
                        & !webView.stopped && !webView.detached) {
                    webView.loadUrl(webView.contentsUrl);
                }
                return;
            }
            // A failed copy turns success false, so the finally block still fires onLoadFinished;
            // firstPath is removed whichever branch runs.
            if (webView.copyReceivedContents()) {
                webView.deleteTempCacheDirectory(targetPath);
            } else {
                success = false;
                webView.tryLoadCachedContents();
            }
            ArrayList<String> fromDirectories = new ArrayList<String>();
            fromDirectories.add(firstPath);
            webView.removeDirectoriesAsync(fromDirectories, null);
        } finally {
            webView.processMessages();
            // Cleared on every outcome, so a reload click passes null to loadHtmlContentsReference
            // until a new 200 response stores a Last-Modified value.
            webView.zipLastModifiedCache = null;
            if (!success && webView.reloadButtonListener != null) {
                StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener = webView.reloadButtonListener;
                Context context = webView.getContext();
                StoreWebView storeWebView = webView;
                reloadButtonListener.onLoadFinished();
            }
        }
    }
}
