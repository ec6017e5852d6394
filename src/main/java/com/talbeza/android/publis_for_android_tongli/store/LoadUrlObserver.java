/*
 * On any notification, calls StoreWebView.access$2500 and then starts an asynchronous copy of the
 * cached files for the stored url, ignoring the notification data.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Observable;
import java.util.Observer;

/** 通知を受けたとき、url のキャッシュファイルのコピーを開始する。 */
class LoadUrlObserver implements Observer {
    final StoreWebView webView;
    final String url;

    LoadUrlObserver(final StoreWebView webView, final String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void update( final Observable observable, final Object data) {
        StoreWebView.access$2500(webView);
        webView.copyCachedFilesAsync(url);
    }
}
