/*
 * Callbacks a StoreWebView fires around page loading, reload clicks, receipt finishing and ZIP
 * extraction.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/**
 * StoreWebView の読み込み、リロード、ZIP 展開の進行を通知する
 */
public interface StoreWebView$WebViewExtendReloadButtonListener {
    void onRelease();
    void onReload();
    void onLoadFinished();
    void onReloadClicked();
    void onReceiveFinished();
    void onUnZipStart();
    void onUnZipFinished();
}
