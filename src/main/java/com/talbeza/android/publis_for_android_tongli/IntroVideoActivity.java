/*
 * Uses a WebView as the whole content view and loads YouTube's embed page for the video ID taken
 * from the host of the launching URI.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * ytv://<動画ID> で開くPV(紹介動画)の再生画面。動画は YouTube の埋め込みプレイヤーで再生する
 */
public class IntroVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        if (getIntent().getData() != null && getIntent().getData().getHost() != null) {
            webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getData().getHost());
        }
    }
}
