/*
 * Redirects links that ExtendUriAction would open in a web view into the StoreWebView that owns
 * this action.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.ExtendUriAction;

/**
 * 表示中の StoreWebView で開く Web ページのリンクを、その画面自身に読み込む
 */
class StoreWebView$StoreWebViewExtendUriAction extends ExtendUriAction {
    final StoreWebView view;

    StoreWebView$StoreWebViewExtendUriAction(StoreWebView view, Context context) {
        super(context);
        this.view = view;
    }

    @Override
    public boolean openWebView(final String url) {
        view.loadUrl(url);
        return true;
    }
}
