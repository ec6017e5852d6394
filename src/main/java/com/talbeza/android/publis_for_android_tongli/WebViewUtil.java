/*
 * Static helpers for a WebView's lifecycle: configureWebView sets caching, storage and scripting
 * options before use, and clearWebView stops, wipes and destroys the view at the end.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;

public class WebViewUtil {

    private WebViewUtil() {
        // prevent to create instance
    }

    public static void clearWebView(WebView webView) {
        // Clear web view
        webView.stopLoading();
        // Passing false clears only the in-memory cache and keeps cached files on disk.
        webView.clearCache(false);
        webView.clearView();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearDisappearingChildren();
        webView.clearMatches();
        webView.clearSslPreferences();
        webView.destroyDrawingCache();
        webView.removeAllViews();
        webView.freeMemory();
        // Destroy comes last because every call above needs a live view; the WebView cannot be
        // used afterwards.
        webView.destroy();
    }

    public static void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        String cachePath = MGFileManager.getFilePath("cache", true);
        // The cache directory is created before it is passed to setAppCachePath so that the path
        // exists.
        MGFileManager.createDirectory(cachePath);
        webSettings.setAppCachePath(cachePath);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setPluginsEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);
    }
}
