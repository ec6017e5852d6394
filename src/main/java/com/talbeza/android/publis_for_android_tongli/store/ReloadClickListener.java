/*
 * Handles reload-button clicks by notifying the listener first, then reloading the HTML contents
 * reference with the cached Last-Modified value.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.view.View;

/**
 * リロードボタンのクリックを処理する。
 */
class ReloadClickListener implements View.OnClickListener {
    final StoreWebView webView;

    ReloadClickListener(final StoreWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        if (webView.reloadButtonListener != null) {
            StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener = webView.reloadButtonListener;
            Context context = webView.getContext();
            StoreWebView storeWebView = webView;
            reloadButtonListener.onReloadClicked();
        }
        // zipLastModifiedCache may be null, for example after CopyCachedFilesObserver clears it.
        webView.loadHtmlContentsReference(webView.zipLastModifiedCache);
    }
}
