/*
 * A LinearLayout inflates a layout holding a WebView and a footer with reload, back and forward
 * image buttons, sets up the WebView, and wraps its navigation calls. ExtendWebViewClient receives
 * page events and keeps the buttons' alpha, the pageLoading flag and the history in step, then
 * forwards each event to an optional delegate given through setWebViewClient. A failed load is
 * retried once in cache-first mode before the error is reported. Local .gz pages are first
 * extracted into a shared cache directory as a temporary HTML file, which is deleted on the next
 * load or on destroy. After destroy, webView is null; only getUrl, reload, freeMemory and destroy
 * check for that.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.widget.BackGroundDecoratedFrameLayout;

import java.io.File;
import java.util.UUID;

public class WebViewWithFooter extends LinearLayout {
    static {
        // Runs at class load, so only the first instance built in a process wipes the gzip
        // extraction directory; later instances see the flag cleared and skip it.
        cacheCleanupPending = true;
        cacheDir = MGFileManager.resolveFilePath("webview_with_footer_cache");
    }
    Context context;
    WebView webView;
    /**
     * Set when the home URL finishes loading, so the next finished page also clears history and
     * back navigation cannot return to home.
     */
    boolean historyPending;
    ImageView reloadButton;
    private ImageView backButton;
    private ImageView forwardButton;
    /**
     * True from onPageStarted until onPageFinished, or until an error is reported; while true the
     * reload button ignores touches.
     */
    boolean pageLoading;
    /**
     * Optional delegate for page events, left null until setWebViewClient; each forwarding site
     * checks it for null.
     */
    volatile WebViewClient clientDelegate;
    final Handler handler;
    /**
     * False by default, so error dialogs appear only after setShowErrorDlg(true).
     */
    private boolean showErrorDialog;
    /**
     * Keeps error dialogs from stacking; the OK button and the dismiss listener both reset it.
     */
    boolean dialogShowing;
    final String homeUrl;
    private static boolean cacheCleanupPending;
    private static final String cacheDir;
    /**
     * When true, an error that survives the cache retry loads the home URL and shows a dialog;
     * when false, the hidden WebView is only shown again after a delay.
     */
    boolean errorActionEnabled;
    private WebSettings settings;
    private final BackGroundDecoratedFrameLayout footerLayout;
    /**
     * Path of the HTML extracted from the current .gz page, or null when the page was not
     * extracted.
     */
    private String tempFilePath;

    // ----- methods ----------------------------------------------------------------------

    public WebViewWithFooter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.dialogShowing = false;
        this.showErrorDialog = false;
        this.pageLoading = false;
        this.historyPending = false;
        this.handler = new Handler();
        this.errorActionEnabled = true;
        this.tempFilePath = null;

        this.context = context;
        this.homeUrl = this.context.getString(R.string.WEBVIEWFOOTER_HOME_URL);
        // Inflated with no parent, then added with -1, -1, the MATCH_PARENT value, so the inner
        // layout fills this view.
        final View layout = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.webcontent_with_footer_layout, (ViewGroup)null);
        this.addView(layout, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -1));
        this.webView = (WebView)layout.findViewById(R.id.webcontent_view_with_footer);
        // This client stays installed for the view's lifetime; a caller's client becomes
        // clientDelegate instead, so the footer bookkeeping always runs.
        final ExtendWebViewClient extendWebViewClient = new ExtendWebViewClient(this, this.context);
        this.webView.setWebViewClient((WebViewClient)extendWebViewClient);
        setChromeClient(new WebChromeClient());
        this.settings = this.webView.getSettings();
        this.settings.setLightTouchEnabled(true);
        this.settings.setLoadWithOverviewMode(true);
        this.settings.setJavaScriptEnabled(true);
        this.settings.setBuiltInZoomControls(true);
        this.settings.setSupportZoom(true);
        // Below API 8 plugins are switched on by a boolean, from 8 to 13 by PluginState, and from
        // 14 onwards nothing is set.
        if (Build.VERSION.SDK_INT < 8) {
            this.settings.setPluginsEnabled(true);
        }
        else if (Build.VERSION.SDK_INT < 14) {
            this.settings.setPluginState(WebSettings.PluginState.ON);
        }
        // Applied now and again on every loadUrl and reload, because the error path can leave
        // cache mode 1 in place.
        this.updateCacheMode();
        this.settings.setAppCacheEnabled(true);
        final String filePath = MGFileManager.getFilePath("cache", true);
        MGFileManager.createDirectory(filePath);
        this.settings.setAppCachePath(filePath);
        this.settings.setDomStorageEnabled(true);
        this.setScrollBarStyle(33554432);
        this.setClickable(true);
        // Passing true also drops cached disk files, so each new instance starts without earlier
        // WebView cache.
        this.webView.clearCache(true);
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.setScrollBarStyle(0);
        this.settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= 17) {
            this.webView.addJavascriptInterface(new JSHandler(this, this.context), "JSHandler");
        }
        if (Build.VERSION.SDK_INT >= 11) {
            this.settings.setDisplayZoomControls(false);
        }
        this.reloadButton = (ImageView)layout.findViewById(R.id.reload_btn);
        this.reloadButton.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            // Acts on whichever touch event arrives, without checking its action, and returns
            // false so the event is not consumed.
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Reloading the home page or a page still loading is skipped
                if (!WebViewWithFooter.this.pageLoading && (WebViewWithFooter.this.getUrl() == null || !WebViewWithFooter.this.getUrl().equals(WebViewWithFooter.this.homeUrl))) {
                    WebViewWithFooter.this.reload();
                }
                return false;
            }
        });
        (this.backButton = (ImageView)layout.findViewById(R.id.back_btn)).setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (WebViewWithFooter.this.webView.canGoBack()) {
                    WebViewWithFooter.this.webView.goBack();
                }
                return false;
            }
        });
        (this.forwardButton = (ImageView)layout.findViewById(R.id.forward_btn)).setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (WebViewWithFooter.this.webView.canGoForward()) {
                    WebViewWithFooter.this.webView.goForward();
                }
                return false;
            }
        });
        this.footerLayout = (BackGroundDecoratedFrameLayout)layout.findViewById(R.id.footer_layout);
        if (WebViewWithFooter.cacheCleanupPending) {
            MGFileManager.deleteRecursively(WebViewWithFooter.cacheDir);
            WebViewWithFooter.cacheCleanupPending = false;
        }
    }

    private void setChromeClient(final WebChromeClient webChromeClient) {
        this.webView.setWebChromeClient(webChromeClient);
    }

    public static void doNothing() {
    }

    /**
     * Alpha 255 draws the button fully opaque when history allows going back; 100 dims it when it
     * does not.
     */
    final void updateBackButton() {
        if (this.webView.canGoBack()) {
            this.backButton.setAlpha(255);
        }
        else {
            this.backButton.setAlpha(100);
        }
    }

    final void updateForwardButton() {
        if (this.webView.canGoForward()) {
            this.forwardButton.setAlpha(255);
        }
        else {
            this.forwardButton.setAlpha(100);
        }
    }

    /**
     * Mode 1 loads from the cache before the network; mode -1 is the default policy.
     */
    private void updateCacheMode() {
        if (MGConnectionManager.isCacheEnabled()) {
            this.webView.getSettings().setCacheMode(1);
        }
        else {
            this.webView.getSettings().setCacheMode(-1);
        }
    }

    private void deleteTempFile() {
        if (this.tempFilePath != null) {
            MGFileManager.deleteRecursively(this.tempFilePath);
            // Clearing the path makes repeated calls do nothing.
            this.tempFilePath = null;
        }
    }

    public final WebSettings getSettings() {
        return this.settings;
    }

    public final void addJavascriptInterface(final Object o, final String s) {
        this.webView.addJavascriptInterface(o, s);
    }

    public final void loadUrl(String filePath) {
        this.deleteTempFile();
        // Local gzip files are extracted to a temporary HTML file before loading
        if (filePath.endsWith(".gz")) {
            if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
                throw new IllegalArgumentException("WebViewWithFooter:Online gzip file has not been supported yet");
            }
            String extractedPath;
            if (MGFileManager.ensureDirectory(WebViewWithFooter.cacheDir, true)) {
                // A random UUID name keeps each extraction from overwriting another file in the
                // shared directory.
                final String s = UUID.randomUUID().toString() + ".html";
                extractedPath = WebViewWithFooter.cacheDir + File.separatorChar + s;
                if (!MGFileManager.extractGZipFile(filePath, extractedPath)) {
                    extractedPath = null;
                }
            }
            else {
                extractedPath = null;
            }
            this.tempFilePath = extractedPath;
            filePath = "file://" + this.tempFilePath;
        }
        this.updateCacheMode();
        this.webView.loadUrl(filePath);
        // The buttons are refreshed right after the load starts, and again by onPageStarted and
        // onPageFinished as the page commits.
        this.updateBackButton();
        this.updateForwardButton();
    }

    public final void stopLoading() {
        this.webView.stopLoading();
    }

    /**
     * Shows nothing unless dialogs are enabled and none is already showing. The dialog is
     * registered with MGDialogManager before it is shown.
     */
    public final void showErrorDialog(final String message) {
        if (!this.dialogShowing && this.showErrorDialog) {
            final AlertDialog create = new AlertDialog.Builder(this.context).setTitle((CharSequence)null).setMessage((CharSequence)message).setPositiveButton((CharSequence)"OK", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    WebViewWithFooter.this.dialogShowing = false;
                }
            }).create();
            create.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(final DialogInterface dialogInterface) {
                    WebViewWithFooter.this.dialogShowing = false;
                }
            });
            MGDialogManager.registerDialog(create, this.context);
            this.dialogShowing = true;
            create.show();
        }
    }

    public final void clearCache() {
        this.webView.clearCache(false);
    }

    public final void pause() {
        // WebView.onPause and onResume exist only from API 11, so older versions do nothing here.
        if (Build.VERSION.SDK_INT > 10) {
            this.webView.onPause();
        }
    }

    public final void resume() {
        if (Build.VERSION.SDK_INT > 10) {
            this.webView.onResume();
        }
    }

    /**
     * The temp file is deleted even when webView is already null. The pending reveal is cancelled
     * and the client detached before destroy, so no later callback reaches this view; a second
     * call only retries the file deletion.
     */
    public final void destroy() {
        this.deleteTempFile();
        if (this.webView != null) {
            this.handler.removeMessages(0);
            this.webView.stopLoading();
            this.webView.setWebViewClient((WebViewClient)null);
            this.webView.freeMemory();
            this.webView.clearCache(false);
            this.setChromeClient(null);
            this.webView.destroy();
            this.webView = null;
        }
    }

    public final String getUrl() {
        String url;
        if (this.webView != null) {
            url = this.webView.getUrl();
        }
        else {
            url = null;
        }
        return url;
    }

    public final void reload() {
        if (this.webView != null) {
            this.updateCacheMode();
            this.webView.reload();
        }
    }

    public final void freeMemory() {
        if (this.webView != null) {
            this.webView.freeMemory();
        }
    }

    /**
     * Also clears historyPending, which onPageFinished relies on after clearing the page after
     * home.
     */
    public final void clearHistory() {
        this.webView.clearHistory();
        this.updateBackButton();
        this.updateForwardButton();
        this.historyPending = false;
    }

    public final void hideFooter() {
        // 8 is GONE, so the footer gives up its layout space rather than just being hidden.
        footerLayout.setVisibility(8);
    }

    public void setEnableErrorAction(final boolean errorActionEnabled) {
        this.errorActionEnabled = errorActionEnabled;
    }

    /**
     * Focus settings go to both the inner WebView and this container, so either can take focus.
     */
    @Override
    public void setFocusable(final boolean focusable) {
        this.webView.setFocusable(focusable);
        super.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(final boolean focusableInTouchMode) {
        this.webView.setFocusableInTouchMode(focusableInTouchMode);
        super.setFocusableInTouchMode(focusableInTouchMode);
    }

    /**
     * Looks the footer up by the same id as footerLayout, so this can also show it again after
     * hideFooter.
     */
    public void setFooterVisibility(final int visibility) {
        this.findViewById(R.id.footer_layout).setVisibility(visibility);
    }

    public void setInitialScale(final int initialScale) {
        this.webView.setInitialScale(initialScale);
    }

    public void setShowErrorDlg(final boolean showErrorDialog) {
        this.showErrorDialog = showErrorDialog;
    }

    /**
     * Does not replace the installed client; it only stores the delegate that ExtendWebViewClient
     * forwards to.
     */
    public void setWebViewClient(final WebViewClient clientDelegate) {
        this.clientDelegate = clientDelegate;
    }

    /**
     * Installed on the WebView. It updates the footer's state first, then forwards the event to
     * the delegate when one is set.
     */
    static class ExtendWebViewClient extends WebViewClient
    {
        final WebViewWithFooter footer;
        private final UriAction uriAction;

        public ExtendWebViewClient(final WebViewWithFooter footer, final Context context) {
            super();
            this.footer = footer;
            this.uriAction = new UriAction(context);
        }

        /**
         * Sends the resend message, so a form POST is submitted again without asking the user.
         */
        public void onFormResubmission(final WebView webView, final Message message, final Message message2) {
            message2.sendToTarget();
        }

        public void onPageFinished(final WebView webView, final String s) {
            // The reload button stays dimmed on the home page, matching the touch handler, which
            // never reloads home.
            if (!s.equals(this.footer.homeUrl)) {
                this.footer.reloadButton.setAlpha(255);
            }
            this.footer.pageLoading = false;
            this.footer.updateBackButton();
            this.footer.updateForwardButton();
            // Example: home finishes, history is cleared and historyPending set; page A then
            // finishes, history is cleared again and the flag reset, so A becomes the first entry.
            if (this.footer.historyPending || s.equals(this.footer.homeUrl)) {
                this.footer.clearHistory();
                if (s.equals(this.footer.homeUrl)) {
                    this.footer.historyPending = true;
                }
            }
            if (this.footer.clientDelegate != null) {
                this.footer.clientDelegate.onPageFinished(webView, s);
            }
            if (this.footer.webView != null) {
                // Posted runnables carry message code 0, so this cancels an earlier pending reveal
                // before a new one is queued 500 ms later.
                if (this.footer.handler.hasMessages(0)) {
                    this.footer.handler.removeMessages(0);
                }
                this.footer.handler.postDelayed((Runnable)new Runnable() {
                    @Override
                    public void run() {
                        if (ExtendWebViewClient.this.footer.webView != null) {
                            // 0 is VISIBLE; this undoes the INVISIBLE state set by
                            // onReceivedError.
                            ExtendWebViewClient.this.footer.webView.setVisibility(0);
                        }
                    }
                }, 500L);
            }
        }

        public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
            // Dims reload and marks loading, so the reload button ignores touches until the page
            // finishes or the error is reported.
            this.footer.reloadButton.setAlpha(100);
            this.footer.pageLoading = true;
            this.footer.updateBackButton();
            this.footer.updateForwardButton();
            if (this.footer.clientDelegate != null) {
                this.footer.clientDelegate.onPageStarted(webView, s, bitmap);
            }
        }

        public void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
            // The page is hidden while the error is handled; both branches below lead to it being
            // shown again or replaced.
            this.footer.webView.setVisibility(4);
            // Retry once from the cache before reporting the error
            if (this.footer.webView.getSettings().getCacheMode() == 1) {
                this.footer.pageLoading = false;
                if (this.footer.clientDelegate != null) {
                    this.footer.clientDelegate.onReceivedError(webView, n, s, s2);
                }
                if (this.footer.errorActionEnabled) {
                    // Going home and showing a dialog whose text is the resource string formatted
                    // with the error code n.
                    this.footer.webView.loadUrl(this.footer.homeUrl);
                    this.footer.showErrorDialog(new String(String.format(this.footer.context.getString(R.string.WEBVIEWFOOTER_ERROR_DIALOG_MSG), n)));
                }
                else if (this.footer.webView != null) {
                    if (this.footer.handler.hasMessages(0)) {
                        this.footer.handler.removeMessages(0);
                    }
                    this.footer.handler.postDelayed((Runnable)new Runnable() {
                        @Override
                        public void run() {
                            if (ExtendWebViewClient.this.footer.webView != null) {
                                ExtendWebViewClient.this.footer.webView.setVisibility(0);
                            }
                        }
                    }, 500L);
                }
            }
            else {
                // The direct webView.reload skips updateCacheMode, so mode 1 stays until the next
                // loadUrl or reload on this view.
                this.footer.webView.getSettings().setCacheMode(1);
                this.footer.webView.reload();
            }
        }

        public void onReceivedHttpAuthRequest(final WebView webView, final HttpAuthHandler httpAuthHandler, final String s, final String s2) {
            // A delegate takes over the auth request entirely; without one the default
            // WebViewClient handling applies.
            if (this.footer.clientDelegate != null) {
                this.footer.clientDelegate.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s2);
            }
            else {
                super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s2);
            }
        }

        public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
            boolean b;
            // The delegate decides first; if it is absent or returns false, UriAction decides, and
            // true means the WebView does not load the URL itself.
            if (this.footer.clientDelegate != null && this.footer.clientDelegate.shouldOverrideUrlLoading(webView, s)) {
                b = true;
            }
            else {
                b = this.uriAction.handleUri(s);
            }
            return b;
        }
    }

    /**
     * The object registered under the JavaScript name "JSHandler" on API 17 and later, holding the
     * footer and its context.
     */
    static class JSHandler
    {
        final WebViewWithFooter footer;
        private final Context context;

        public JSHandler(final WebViewWithFooter footer, final Context context) {
            this.footer = footer;
            this.context = context;
        }
    }
}
