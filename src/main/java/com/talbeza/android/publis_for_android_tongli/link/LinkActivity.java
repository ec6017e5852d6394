/*
 * Shows one web page as a tab screen, with JavaScript and DOM storage on and the page scaled to
 * fit its width. The back key walks the WebView's history first and falls through to the
 * activity's default handling only when there is no earlier page. Of the callbacks from the main
 * screen's interface, only popBackStack does anything: it reports whether the WebView has history.
 */
package com.talbeza.android.publis_for_android_tongli.link;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$OnStartUpNotifyInterface;

public class LinkActivity extends CustomActivity implements MainActivity$MainActivityInterface {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storageCheckEnabled = false;

        setContentView(R.layout.default_view);

        webView = (WebView) findViewById(R.id.default_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.loadUrl(SLIM.viaSetting("http://ebook.example/app/help.html"));

        webView.setWebViewClient(new LinkActivity$1(this));
    }

    @Override
    public final void setSplashActive(boolean active) {
    }

    @Override
    public final boolean registerStartUpNotify(MainActivity$OnStartUpNotifyInterface listener) {
        return false;
    }

    @Override
    public final boolean popBackStack() {
        // Returns true while the WebView has history but does not navigate back itself. The null
        // check covers calls made before onCreate has assigned the view.
        if (webView != null && webView.canGoBack()) {
            return true;
        }
        return false;
    }

    @Override
    public final void onResumeFromTab() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK is consumed only when the WebView can go back. Otherwise retval stays false
                // and the key goes to the base class.
                if (webView.canGoBack()) {
                    webView.goBack();
                    retval = true;
                }
                break;
        }
        if (!retval) {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }
}
