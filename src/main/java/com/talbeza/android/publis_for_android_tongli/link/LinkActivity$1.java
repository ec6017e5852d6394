/*
 * WebViewClient for LinkActivity whose URL hook loads every requested URL into the WebView that
 * raised it.
 */
package com.talbeza.android.publis_for_android_tongli.link;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * リンク先を同じWebView内で開く
 */
class LinkActivity$1 extends WebViewClient {
    final LinkActivity activity;

    LinkActivity$1(LinkActivity linkactivity) {
        super();
        activity = linkactivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading tells WebView the URL was handled here.
        view.loadUrl(url);
        return true;
    }
}
