/*
 * Shows a web page, whose address comes from the intent's "url" extra, in a WebView inside a
 * window resized to 80% of the screen and centred, with close, back and forward image buttons. The
 * WebViewClient callbacks keep the progress bar and the button images in step with the WebView's
 * history. onConfigurationChanged detects screen-size changes and defers the resize through
 * MBAHandler, which calls back updateWindowLayout. The back key walks page history and closes the
 * browser once none is left. Pausing without finishing, then resuming, sends a pair of ViewerUtil
 * broadcasts.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;

public class MGMiniBrowserActivity extends CustomActivity implements View.OnClickListener, MGActivity, MGBrowser {
    private String url;
    private WebView webView;
    private WebSettings webSettings;
    private ImageView closeButton;
    private ImageView backButton;
    private ImageView forwardButton;
    /**
     * Record which image each button currently shows, so updateNavButtons swaps a drawable only
     * when the state actually changes.
     */
    private boolean backEnabled, forwardEnabled;
    private MGBrowserJSHandler jsHandler;
    ProgressBar progressBar;

    /**
     * The screen pair holds the last seen display metrics and the dialog pair the derived 80%
     * window; onConfigurationChanged updates only the screen pair before scheduling a resize.
     */
    private int dialogWidth;
    private int dialogHeight;
    private int screenWidth;
    private int screenHeight;

    private MBAHandler handler;

    /**
     * Set in onPause only when the activity is not finishing, and read once by the next onResume.
     */
    private boolean pendingResume = false;

    /**
     * Runs layout updates as messages on the looper of the thread that created it, so
     * updateWindowLayout runs after the current configuration callback returns; at most one such
     * message is kept pending.
     */
    private class MBAHandler extends Handler {
        private static final int LAYOUT_UPDATE_MESSAGE_ID = 1;

        final MGMiniBrowserActivity activity;

        private MBAHandler(MGMiniBrowserActivity owner) {
            activity = owner;
        }

        /**
         * 画面の回転処理のための遅延メッセージを登録します。
         */
        public final void scheduleLayoutUpdate () {
            // Dropping a queued update first means a burst of configuration changes yields one
            // resize, which then reads the newest display metrics.
            if (hasMessages (LAYOUT_UPDATE_MESSAGE_ID)) {
                removeMessages (LAYOUT_UPDATE_MESSAGE_ID);
            }
            sendMessageDelayed (obtainMessage (LAYOUT_UPDATE_MESSAGE_ID), 0);
        }

        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
            case (LAYOUT_UPDATE_MESSAGE_ID): {
                activity.updateWindowLayout ();
                break;
            }
            default: {
                break;
            }
            }
        }
    }

    /**
     * Stops loading, clears the WebView's cache (disk files included, since true is passed) and
     * its shown content, then finishes the activity; both the close button and the back key with
     * no history end here.
     */
    private void closeBrowser () {
        webView.stopLoading ();
        webView.clearCache (true);
        webView.clearView ();

        finish ();
    }

    /**
     * ナビゲーションボタンの表示を状況に応じて更新する。
     */
    public final void updateNavButtons () {

        // Each branch swaps the drawable only when the stored flag disagrees with the WebView's
        // history, so repeated calls from page callbacks do no work when nothing changed; the _g
        // images mark the unavailable direction.
        if (webView.canGoBack ()) {
            if (!backEnabled) {
                backButton.setImageResource (R.drawable.browse_set01_prev);
                backEnabled = true;
            }
        } else {
            if (backEnabled) {
                backButton.setImageResource (R.drawable.browse_set01_prev_g);
                backEnabled = false;
            }
        }

        if (webView.canGoForward ()) {
            if (!forwardEnabled) {
                forwardButton.setImageResource (R.drawable.browse_set01_next);
                forwardEnabled = true;
            }
        } else {
            if (forwardEnabled) {
                forwardButton.setImageResource (R.drawable.browse_set01_next_g);
                forwardEnabled = false;
            }
        }

    }

    /**
     * ウィンドウのレイアウトを更新する。
     */
    public final void updateWindowLayout () {
        // Reads the current display size and stores it for onConfigurationChanged to compare
        // against, then sizes the window to 80% of each side and centres it; for a 1080x1920
        // display the window is 864x1536 at x=108, y=192.
        DisplayMetrics metrics = new DisplayMetrics ();
        getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        dialogWidth = (int)(screenWidth * 0.8);
        dialogHeight = (int)(screenHeight * 0.8);

        WindowManager.LayoutParams params = getWindow ().getAttributes ();
        // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, which is
        // why half the leftover margin centres the window.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = (screenWidth - dialogWidth) / 2;
        params.y = (screenHeight - dialogHeight) / 2;
        params.width = dialogWidth;
        params.height = dialogHeight;
        getWindow ().setAttributes (params);
    }

    @Override
    public void onClick (View v) {
        // Buttons are told apart by identity against the three stored ImageViews; clicks from any
        // other view are ignored.
        if (v == closeButton) {
            closeBrowser ();
        } else if (v == backButton) {
            if (webView.canGoBack ()) {
                webView.goBack ();
            }
        } else if (v == forwardButton) {
            webView.goForward ();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged (newConfig);

        // Only the stored screen size is updated here; the dialog size is recomputed later by
        // updateWindowLayout through the handler, and nothing is scheduled when the reported size
        // is unchanged.
        DisplayMetrics metrics = new DisplayMetrics ();
        getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
        boolean layoutChangeFlag = false;
        if (screenWidth != metrics.widthPixels) {
            screenWidth = metrics.widthPixels;
            layoutChangeFlag = true;
        }
        if (screenHeight != metrics.heightPixels) {
            screenHeight = metrics.heightPixels;
            layoutChangeFlag = true;
        }
        if (layoutChangeFlag) {
            // 遅延処理でレイアウトを更新する。
            handler.scheduleLayoutUpdate ();
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.mg_mini_browser);

        // The handler must exist before any configuration change arrives, because
        // onConfigurationChanged schedules through it.
        handler = new MBAHandler (this);

        // Sizes the window right away and seeds screenWidth and screenHeight, which
        // onConfigurationChanged compares against.
        updateWindowLayout ();

        closeButton = (ImageView)findViewById (R.id.mg_mini_browser_bar_close);
        backButton = (ImageView)findViewById (R.id.mg_mini_browser_bar_back);
        forwardButton = (ImageView)findViewById (R.id.mg_mini_browser_bar_forward);

        closeButton.setOnClickListener (this);
        backButton.setOnClickListener (this);
        forwardButton.setOnClickListener (this);
        // Both flags start false, so the first updateNavButtons call swaps in an enabled image
        // only for a direction that has history; a disabled image is set only after that direction
        // was once enabled.
        backEnabled = false;
        forwardEnabled = false;

        progressBar = (ProgressBar)findViewById (R.id.mg_mini_browser_progress_bar);

        webView = (WebView)findViewById (R.id.mg_mini_browser_webview);

        // ページごとの動作を定義するWebViewClientを設定。
        webView.setWebViewClient (new WebViewClient () {

            @Override
            public void onPageStarted (WebView webView, String url, Bitmap favicon) {
                // The buttons are refreshed here and again in doUpdateVisitedHistory, after the
                // WebView records the new entry; the progress bar shown here is hidden in
                // onPageFinished.
                updateNavButtons ();
                progressBar.setVisibility (View.VISIBLE);
            }

            @Override
            public void onPageFinished (WebView webView, String url) {
                progressBar.setVisibility (View.INVISIBLE);
            }

            @Override
            public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
                updateNavButtons ();
            }
        });

        webView.setWebChromeClient (new WebChromeClient ());

        webSettings = webView.getSettings ();
        webSettings.setBuiltInZoomControls (true);
        webSettings.setJavaScriptEnabled (true);
        webSettings.setDomStorageEnabled (true);

        // setDisplayZoomControls exists only from Honeycomb on; there it hides the on-screen zoom
        // buttons, while pinch zoom stays on through setBuiltInZoomControls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls (false);
        }

        // JavaScript 側から呼び出せる AndroidMagazineViewer オブジェクトを定義。
        jsHandler = new MGBrowserJSHandler (this);
        // Pages loaded here can reach jsHandler from JavaScript under the name
        // AndroidMagazineViewer.
        webView.addJavascriptInterface (jsHandler, "AndroidMagazineViewer");

        url = getIntent ().getStringExtra ("url");

        webView.loadUrl (url);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // キーダウンはすべて消費し、処理はキーアップで行う
        return true;
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) {
        // Only the back key acts. It steps back in page history when it can and otherwise closes
        // the browser. Every key up is consumed, as is every key down, so no key reaches the
        // default handling while this window is shown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack ()) {
                webView.goBack ();
            } else {
                closeBrowser ();
            }
        }
        return true;
    }

    @Override
    protected void onPause () {
        super.onPause ();
        // When the activity is finishing, nothing is sent and no resume is expected; otherwise the
        // viewer is notified of the change, and the flag makes the next onResume send the restart
        // broadcast.
        if (!isFinishing ()) {
            ViewerUtil.sendOnChangeBroadcast (this);
            // 復帰時にレンダリング再開を行う
            pendingResume = true;
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();
        // The restart broadcast goes out once per such pause, because the flag is cleared here;
        // the first resume after onCreate sends nothing.
        if (pendingResume) {
            ViewerUtil.sendRestartRenderingBroadcast (this);
            pendingResume = false;
        }
    }
}
