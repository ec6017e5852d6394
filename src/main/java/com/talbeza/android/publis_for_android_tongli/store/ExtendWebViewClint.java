/*
 * Routes WebView events for a StoreWebView. Links with the "com-access-webview" scheme are turned
 * into a load of their "url" query parameter. Page start and finish show and hide the progress bar
 * and copy the page title, and finishing a cached page notifies the reload-button listener. On a
 * load error it falls back to initialUrl, using the initialUrlLoaded flag so that onPageFinished
 * chains on to contentsUrl afterwards, or shows an error string when no fallback is possible.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeza.android.publis_for_android_tongli.R;

/** WebView に対するイベントを受け、URL の振り分けやロード開始・終了時の処理を行う。 */
class ExtendWebViewClint extends WebViewClient {
    final StoreWebView webView;

    ExtendWebViewClint(final StoreWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        // Returning false lets the WebView load any other URL itself; returning true stops it.
        boolean handled = false;
        Uri uri = Uri.parse(url);
        // Intercepted only while the bit with value 2 in viewFlags is clear; a matching link with
        // no url parameter is still consumed, so nothing is loaded.
        if ((this.webView.viewFlags & 2) == 0 && uri.getScheme() != null && uri.getScheme().equals("com-access-webview")) {
            String surl = uri.getQueryParameter("url");
            if (surl != null) {
                this.webView.loadUrl(surl);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // プログレスバーを表示させる
        if (!webView.detached) {
            webView.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        // Listener callbacks run before the detached check, so a detached view still notifies
        // onLoadFinished.
        if (webView.loadingCachedHtml) {
            StoreWebView.access$000(webView);
            if (webView.reloadButtonListener != null) {
                StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener =
                        webView.reloadButtonListener;
                Context context = webView.getContext();
                StoreWebView storeWebView = this.webView;

                reloadButtonListener.onLoadFinished();
            }
        }

        if (webView.detached) {
            return;
        }
        //プログレスバーを消す
        webView.progressBar.setVisibility(View.GONE);
        String title = view.getTitle();
        webView.titleView.setText(title);
        // Set by onReceivedError when a non-contents URL failed; clearing it after one use stops
        // the chain from repeating on the next finish.
        if (webView.initialUrlLoaded) {
            // initialUrl がロードされた場合は contentsUrl を読み込む
            webView.loadUrl(webView.contentsUrl);
            webView.initialUrlLoaded = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (webView.loadingCachedHtml) {
            StoreWebView.access$000(webView);
            if (webView.reloadButtonListener != null) {
                StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener =
                        webView.reloadButtonListener;
                Context context = webView.getContext();
                StoreWebView storeWebView = this.webView;

                reloadButtonListener.onLoadFinished();
            }
        }

        if (webView.detached) {
            return;
        }
        Log.i("PUBLIS", "StoreWebView::onErrorReceived start url=" + failingUrl);
        // If the failing page is the cached HTML, the temp cache is dropped so it is not served
        // again.
        String cachedHtmlUrl = webView.findHtmlContentsUrl();
        if ((cachedHtmlUrl != null) && cachedHtmlUrl.equals(failingUrl)) {
            webView.deleteTempCacheDirectory(null);
        }
        // failingUrl is dereferenced here when initialUrl is non-null, so it must not be null in
        // that case.
        if ((webView.initialUrl == null) || failingUrl.equals(webView.initialUrl)) {
            // initialUrl が使えない場合はエラーメッセージを表示する
            String contentErrorMessage = webView.getContext().getString(R.string.store_contents_cli_common_net_connect_error);

            webView.loadUrl(contentErrorMessage);
        } else {
            // Example: contentsUrl fails, initialUrl loads with the flag false, and onPageFinished
            // stops there; any other URL failing sets the flag, so contentsUrl is retried after
            // initialUrl finishes.
            if (failingUrl.equals(webView.contentsUrl)) {
                webView.initialUrlLoaded = false;
            } else {
                // initialUrl の読み込み後に contentsUrl を読み込ませる
                webView.initialUrlLoaded = true;
            }
            webView.loadUrl(webView.initialUrl);
        }
    }
}
