/*
 * Lets the mini browser's page act on the activity: close finishes the MGMiniBrowserActivity this
 * handler was created with.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.webkit.JavascriptInterface;

/**
 * ミニブラウザのページから AndroidMagazineViewer として呼べる操作。
 */
class MGBrowserJSHandler {
    final MGMiniBrowserActivity browser;

    MGBrowserJSHandler(MGMiniBrowserActivity browser) {
        this.browser = browser;
    }

    /** ページからブラウザを閉じる */
    @JavascriptInterface
    public void close() {
        // Runs on the WebView's JavaScript bridge thread, not the UI thread.
        browser.finish();
    }
}
