/*
 * Receives callbacks from the remote ZIP download and extraction and posts each one as a Runnable
 * to the web view's handler, so the handling runs on that handler's thread, not the caller's. The
 * Runnables reach the view through this listener and use removeTempCache as their shared cleanup.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.util.OperateRemoteZipFile;

import java.util.ArrayList;
import com.talbeza.android.publis_for_android_tongli.util.OperateRemoteZipFile$ReceiveAndExtractZipListener;

/** {@link OperateRemoteZipFile$ReceiveAndExtractZipListener} の実装。
 * 各コールバックの処理は StoreWebView のハンドラに投げる。 */
class ZipReceiveListener implements OperateRemoteZipFile$ReceiveAndExtractZipListener {
    final StoreWebView webView;

    ZipReceiveListener( final StoreWebView webView ) {
        this.webView = webView;
    }

    /** 一時キャッシュディレクトリを非同期で削除し、待機中の処理を進める。 */
    void removeTempCache() {
        ArrayList<String> list = new ArrayList<String>();
        // Removal is asynchronous and passes no observer, so processMessages runs before the
        // directory is gone.
        list.add(webView.getTempCachePath());
        webView.removeDirectoriesAsync(list, null);
        webView.processMessages();
    }

    @Override
    public final void onStart() {
        // onStart is handed to StoreWebView$12$1 on the same handler.
        webView.handler.post(new StoreWebView$12$1(this));
    }

    @Override
    public final void onResponse( final MGConnectionManager$MGResponse response ) {
        webView.handler.post(new ZipResponseRunnable(this, response));
    }

    @Override
    public final void onFinished(final boolean result) {
        webView.handler.post(new ZipUnzipFinishedRunnable(this, result));
    }

    @Override
    public final void onDownloaded() {
        webView.handler.post(new ZipUnzipStartRunnable(this));
    }
}
