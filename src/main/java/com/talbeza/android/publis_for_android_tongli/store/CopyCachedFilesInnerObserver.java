/*
 * On notification, reloads the outer observer's view at its contentsUrl, but only while that view
 * is neither stopped nor detached; otherwise the notification does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Observable;
import java.util.Observer;

class CopyCachedFilesInnerObserver implements Observer {
    final CopyCachedFilesObserver outer;

    CopyCachedFilesInnerObserver(final CopyCachedFilesObserver outer) {
        this.outer = outer;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!outer.webView.stopped && !outer.webView.detached) {
            outer.webView.loadUrl(outer.webView.contentsUrl);
        }
    }
}
