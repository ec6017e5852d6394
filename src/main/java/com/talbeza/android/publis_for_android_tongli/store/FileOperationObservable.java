/*
 * Observable whose setChanged override is declared in this package, so package classes can mark it
 * changed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Observable;

/** {@link #setChanged} をパッケージ内から呼べるようにした Observable。 */
class FileOperationObservable extends Observable {
    final StoreWebView webView;

    FileOperationObservable(final StoreWebView webView) {
        this.webView = webView;
    }

    @Override
    protected void setChanged() {
        super.setChanged();
    }
}
