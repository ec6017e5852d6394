/*
 * Shows a web page inside the settings screens, with a titled header and a loading progress bar.
 * The address comes from the launching intent. A positive integer extra "data" is read as a string
 * resource id; otherwise the intent's data URI is used, and if that is null the "data" extra is
 * read as a string. The result passes through SLIM.viaSetting before loading. A
 * SettingWebViewClient drives the progress bar and link handling, and the page is reloaded on
 * resume after pause released its cache and memory.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.WebViewWithFooter;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;

public class SettingWebViewActivity extends CustomActivity {
    WebViewWithFooter webView;
    ProgressBar progressBar;
    WebViewClient webViewClient;        //  WebViewクライアント

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_webview);
        
        Intent intent = getIntent();
        Uri uri = intent.getData();
        int uriRes = getIntent().getExtras().getInt("data", -1);
        String uriAddress = null;
        // When the extra is missing or holds a string, getInt returns -1, so the URI or string
        // path is taken instead.
        if (uriRes > 0) {
            uriAddress = getResources().getString(uriRes);
        } else if (uri == null) {
            uriAddress = getIntent().getExtras().getString("data");
        } else {
            uriAddress = uri.toString();
        }
        // ページ取得用WebViewの設定
        progressBar = (ProgressBar) findViewById(R.id.setting_webviewloading);
        webViewClient = new SettingWebViewClient(this.progressBar, this);
        
        webView = (WebViewWithFooter) findViewById(R.id.setting_webviewcontent);
        // Only the page area is used here, so the WebViewWithFooter footer is hidden.
        webView.setFooterVisibility(View.GONE); // Webviewのフッター無効化
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(SLIM.viaSetting(uriAddress));
        
        TextView textView = (TextView) findViewById(android.R.id.title);
        String title  = getIntent().getExtras().getString("title");
        textView.setText(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.stopLoading();
        webView.clearCache();
        webView.doNothing();
        webView.clearDisappearingChildren();
        webView.destroyDrawingCache();
        webView.freeMemory();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here restores the page after onPause stopped loading and cleared the cache.
        webView.reload();
    }

}
