/*
 * On every notification, reloads the view's contentsUrl, ignoring the notification data and never
 * checking whether the view is stopped or detached.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Observable;
import java.util.Observer;

/** 通知を受け取ったとき、contentsUrl を読み込む。 */
class ContentUpdateObserver implements Observer {
    final StoreWebView webView;

    ContentUpdateObserver(final StoreWebView webView) {
        this.webView = webView;
    }

    @Override
    public void update(Observable observable, Object data) {
        webView.loadUrl(webView.contentsUrl);
    }
}
