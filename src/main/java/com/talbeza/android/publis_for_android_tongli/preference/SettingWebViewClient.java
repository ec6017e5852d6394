/*
 * Shows the settings web view's progress bar while a page loads and hides it when loading finishes
 * or fails. The progress bar and the context are held through weak references, so each callback
 * fetches them again and skips the progress bar once it has been collected. On a load error it
 * loads the help URL from R.string.URL_SETTING_HELP_UPDATE_PLUGIN through SLIM.viaSetting. URLs
 * that UriAction handles are consumed instead of being loaded.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.UriAction;

import java.lang.ref.WeakReference;

class SettingWebViewClient extends WebViewClient {
    WeakReference progressBarRef;
    WeakReference contextRef;
    
    public SettingWebViewClient(ProgressBar progressBar, Context context) {
        this.progressBarRef = new WeakReference(progressBar);
        this.contextRef = new WeakReference(context);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        ProgressBar progressBar = (ProgressBar)progressBarRef.get();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ProgressBar progressBar = (ProgressBar)progressBarRef.get();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadUrl(SLIM.viaSetting(((Context)contextRef.get()).getString(R.string.URL_SETTING_HELP_UPDATE_PLUGIN)));
        ProgressBar progressBar = (ProgressBar)progressBarRef.get();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns true when UriAction.handleUri accepts the URL, which stops the WebView from loading
     * it; otherwise the default decision applies.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //UriActionで処理できるURLはここで処理する。
        UriAction action = new UriAction((Context)contextRef.get());
        boolean isAction = action.handleUri(url);
        if (! isAction) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            return true;
        }
    }
}
