/*
 * Hosts a web page in a WebViewWithFooter and, when the launching intent asks for it, lets custom
 * URIs from that page open native store screens on top of it. Launch options come from the
 * intent's data URI and an optional "extra" bundle, both read in onCreate. The web view client
 * shows progress and the page title, handles the com-access-webview scheme and .m3u8 streams
 * itself, and leaves all other links to the WebView. A store screen is added to the FrameLayout as
 * currentView, one at a time, and onBackPressed steps back through it before leaving the activity.
 * onPause and onResume register the URI action extension only while the activity is in the
 * foreground, and they send paired suspend and restart broadcasts.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG.TagGroupType;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.publis_for_android_tongli.news.NewsPvListView$NewsPvListType;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.SearchView$SearchType;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreContentsArrayListCreater$ListCreateType;
import com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.WindowUtil;

public class DefaultWebActivity extends CustomActivity {
    private WebViewWithFooter webView;
    //URIからActionを実行できるクラスです
    private ExtendUriAction extendUriAction;
    //extendUriAction用のintent内でのextraタグ
    private static final String useExtInterfaceTag = "useExtInterface";
    //外部インターフェースを使用するかどうか
    private boolean useExtInterface = false;
    /**
     * Holds the web page and its title. A transition hides it when an overlay is shown, and it is
     * made visible again when back removes the overlay.
     */
    ViewGroup contentsContainer = null;
    TextView titleView;
    ProgressBar progressBar;
    /**
     * The native store screen currently shown above contentsContainer, or null when only the web
     * page is visible. Both overlay builders return early while it is non-null, so at most one
     * overlay exists at a time.
     */
    View currentView = null;
    /**
     * The same application connection that onStoreContent fetches directly. It is passed to every
     * BuildViewInfo the listener creates.
     */
    NetworkConnection networkConnection2 = null;
    MGDownloadManager downloadManager;
    MGPurchaseContentsManager purchaseContentsManager;
    MGDatabaseManager databaseManager;
    MGFileManager fileManager;
    MGDownloadServiceManager downloadServiceManager;
    MGTaskManager taskManager;
    MGAccountManager accountManager;
    SyncManager syncManager;
    /**
     * Set in onPause only when the activity is not finishing. This lets onResume send a restart
     * broadcast only after a matching change broadcast.
     */
    private boolean viewerSuspended = false;

    @Override
    public void onBackPressed() {
        if (currentView != null) {
            // Back is ignored while the overlay and the web container are both visible. Back acts
            // on the overlay only once the container has been hidden.
            boolean viewIsVisible = currentView.getVisibility() == View.VISIBLE
                    && contentsContainer.getVisibility() == View.VISIBLE;

            //両方が表示されている間は何もしない
            if (viewIsVisible) {
                return;
            }
            // A detail or store screen with its own history consumes back one step at a time. The
            // overlay itself is removed only when that screen can no longer go back.
            if (currentView instanceof ContentsDetailView) {
                ContentsDetailView detailView = (ContentsDetailView) currentView;
                if (detailView.canGoBack()) {
                    detailView.goBack();
                    return;
                }
            } else if (currentView instanceof StoreScreenBaseView) {
                StoreScreenBaseView baseView = (StoreScreenBaseView) currentView;
                if (baseView.canGoBack()) {
                    baseView.goBack();
                    return;
                }
            }
            FrameLayout frameLayout =
                    (FrameLayout) findViewById(R.id.defaultwebactivity_framelayout);
            // Releasing the images frees bitmaps held by the discarded screen. Clearing
            // currentView lets the next custom URI open a new overlay.
            frameLayout.removeView(currentView);
            if (currentView instanceof ViewGroup) {
                ImageViewUtil.releaseImages((ViewGroup) currentView);
            }
            currentView = null;
            contentsContainer.setVisibility(View.VISIBLE);
        } else {
            // With no overlay showing, back falls through to the default activity behaviour.
            super.onBackPressed();
        }
    }

    //URIからActionを実行してもらえるクラスのインターフェース
    private final ExtendUriAction.ExtendActionInterface extendActionListener = new ExtendUriAction.ExtendActionInterface() {

        //コンテンツ詳細画面を表示する
        @Override
        public final void onStoreContent(final String contentId) {
            // View creation and the FrameLayout change are posted to the UI thread, because views
            // may only be touched there.
            runOnUiThread(new Runnable() {
                //on UIThread

                @Override
                public void run() {
                    // The request is ignored while another overlay is showing, so the screen
                    // opened first stays until back removes it.
                    if (currentView != null) {
                        return;
                    }
                    FrameLayout frameLayout =
                            (FrameLayout) findViewById(R.id.defaultwebactivity_framelayout);
                    LayoutInflater inflater = (LayoutInflater) frameLayout.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The detail view is inflated without a parent and receives every manager
                    // before its content id. It is then added over the web page and transitioned
                    // in.
                    ContentsDetailView view = (ContentsDetailView) inflater.inflate(
                            R.layout.contents_detail_view, null);
                    view.setManager(downloadManager, fileManager, databaseManager,
                            purchaseContentsManager, downloadServiceManager, taskManager,
                            ((PBApplication) getApplication()).getNetworkConnection(),
                            accountManager, syncManager);
                    view.setContentsId(contentId);
                    if (currentView != null) {
                        frameLayout.removeView(currentView);
                    }
                    currentView = view;
                    frameLayout.addView(currentView);
                    AnimationUtils.transitionViews(contentsContainer, currentView);
                }
            });
        }

        // Shared by the search, tag and news callbacks. It builds a CONTENTS_LIST_VIEW_WITH_TITLE
        // screen from the given info, fills the FrameLayout with it and transitions away from the
        // web container. It does nothing if an overlay already exists, and it must run on the UI
        // thread because it changes views.
        private void showListView(StoreViewBuilder$BuildViewInfo viewDefineInfo) {
            if (currentView != null) {
                return;
            }
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.defaultwebactivity_framelayout);
            StoreViewBuilder storeViewBuilder = StoreViewBuilder.getInstance();
            StoreScreenBaseView storeScreenBaseView =
                    storeViewBuilder.createView(StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE, viewDefineInfo);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            frameLayout.addView(storeScreenBaseView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            currentView = storeScreenBaseView;
            AnimationUtils.transitionViews(contentsContainer, currentView);
        }

        //ストア画面の検索結果リストを表示する
        @Override
        public final void onStoreSearch(final String title, final String site) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The search text becomes the primary data and the site becomes the fourth
                    // string, and results are sorted with the title search comparator.
                    StoreViewBuilder$BuildViewInfo viewDefineInfo = new StoreViewBuilder$BuildViewInfo(DefaultWebActivity.this, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection2, accountManager, syncManager);
                    viewDefineInfo.setListCreateType(StoreContentsArrayListCreater$ListCreateType.SEARCH);
                    viewDefineInfo.setPrimaryData(title);
                    viewDefineInfo.setFourthString(site);
                    viewDefineInfo.setComparator(StoreUtils.getSearchComparator(SearchView$SearchType.TITLE));
                    showListView(viewDefineInfo);
                }
            });
        }

        @Override
        public final void onStoreTag(final String cat, final String tag, final String sort) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    StoreViewBuilder$BuildViewInfo viewDefineInfo = new StoreViewBuilder$BuildViewInfo(DefaultWebActivity.this, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection2, accountManager, syncManager);
                    viewDefineInfo.setListCreateType(StoreContentsArrayListCreater$ListCreateType.TAGGROUP);
                    TagGroupType type;
                    try {
                        // An unknown category name throws here. The request is then dropped after
                        // the stack trace is printed, and no screen is shown.
                        type = TagGroupType.fromName(cat);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    viewDefineInfo.setPrimaryData(type);
                    viewDefineInfo.setSecondaryData(tag);
                    viewDefineInfo.setFourthString(sort);
                    // The comparator is chosen from the group type and the tag together. The sort
                    // string is only passed on as the fourth string.
                    viewDefineInfo.setComparator(StoreUtils.findSortComparator(type, tag));
                    showListView(viewDefineInfo);
                }
            });
        }

        @Override
        public final boolean canShowNews() {
            // Runs on the caller's thread without runOnUiThread. It returns true even when
            // showListView returns early because an overlay is already present.
            StoreViewBuilder$BuildViewInfo viewDefineInfo = new StoreViewBuilder$BuildViewInfo(DefaultWebActivity.this, downloadManager, fileManager, databaseManager, purchaseContentsManager, downloadServiceManager, taskManager, networkConnection2, accountManager, syncManager);
            viewDefineInfo.setNewsPvListType(NewsPvListView$NewsPvListType.NEWS_LIST);
            showListView(viewDefineInfo);
            return true;
        }

        @Override
        public final boolean canShowStore() {
            // The store and the bookshelf are reached by starting the translator activity with a
            // custom scheme URI, without a transition animation. Both callbacks always report
            // true.
            Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(DefaultWebActivity.this, "com-access-store://");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        }

        @Override
        public final boolean canShowBookShelf() {
            Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(DefaultWebActivity.this, "com-access-bookshelf://");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        }
    };

    //読み込み中の表示と独自Schemeの処理を行うWebViewClient
    private class ExtendWebViewClint extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner shown in onPageStarted and copies the loaded page's title into the
            // header.
            progressBar.setVisibility(View.GONE);
            String title = view.getTitle();
            titleView.setText(title);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A URL with the com-access-webview scheme is handled in place. If it has a url query
            // parameter, that value is loaded into this same WebView. Without the parameter
            // nothing loads, but the URL is still consumed.
            Uri uri = Uri.parse(url);
            boolean result = false;

            //ウェブを表示するScheme
            if (uri.getScheme() != null && uri.getScheme().equals("com-access-webview")) {
                String queryUrl = uri.getQueryParameter("url");

                if(queryUrl!=null) {
                    view.loadUrl(queryUrl);
                }
                result = true;

            } else {
                // The check looks at the end of the raw URL string. So a URL ending in .m3u8 opens
                // StreamingViewActivity with the URL as an extra, while one ending in .m3u8?x=1
                // falls through and the WebView loads it itself.
                boolean showAsStreaming = url.endsWith(".m3u8");
                if(showAsStreaming){
                    Intent ii = new Intent(getApplicationContext(), StreamingViewActivity.class);
                    ii.putExtra("url", url);
                    startActivity(ii);
                    result = true;
                }
            }

            //true: 他のアプリケーションに渡さない
            return result;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defaultwebactivity_layout);

        //各種マネージャー類の取得
        PBApplication application = (PBApplication) getApplication();
        databaseManager = application.getDatabaseManager();
        fileManager = application.getFileManager();
        purchaseContentsManager = application.getPurchaseContentsManager();
        downloadManager = application.getDownloadManager();
        downloadServiceManager = application.getDownloadServiceManager();
        networkConnection2 = application.getNetworkConnection();
        accountManager = application.getAccountManager();
        taskManager = application.getTaskManager();
        syncManager = application.getSyncManager();

        //intentから引数をとる
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The top-level extra gives the default value. When an "extra" bundle is present, its own
        // useExtInterface value replaces that default, and it reads false if the bundle lacks the
        // key.
        useExtInterface = intent.getBooleanExtra(useExtInterfaceTag,  false);
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            useExtInterface = bundle.getBoolean(useExtInterfaceTag);
            WindowUtil.setFullScreen(getWindow(), bundle.getBoolean("fullscreen", false));
            // Orientation defaults to portrait when the bundle gives none. Without a bundle,
            // fullscreen and the requested orientation are left unchanged.
            int screenOrientation = bundle.getInt("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(screenOrientation);
        }

        //URIからActionを実行してもらうクラスを作成
        if (useExtInterface) {
            // extendUriAction is created only under this flag. onPause and onResume test the same
            // flag before using it, so they never pass it while it is null.
            extendUriAction = new ExtendUriAction(this);
            extendUriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager, fileManager, syncManager);
            extendUriAction.setExtendActionInterface(extendActionListener);
        }

        contentsContainer = (ViewGroup) findViewById(R.id.defaultwebactivity_contentscontainer);

        titleView = (TextView)findViewById(R.id.defaultwebactivity_title);
        progressBar = (ProgressBar)findViewById(R.id.defaultwebactivity_progressbar);

        //WidgetをIDから取得
        webView = (WebViewWithFooter) findViewById(R.id.defaultwebactivity_webview);
        //Widgetに対して中身をセット
        webView.setShowErrorDlg(false);
        // withoutHeaderFooter hides both the title and the web view footer. It can only be set
        // through the bundle.
        if (bundle != null && bundle.getBoolean("withoutHeaderFooter")) {
            titleView.setVisibility(View.GONE);
            webView.hideFooter();
        }

        // The client is set before the first load so that progress, title and scheme handling
        // apply to the initial page. The intent's data URI is required, because it is converted to
        // a string for that load.
        webView.setWebViewClient(new ExtendWebViewClint());

        //渡されたUrlを表示
        webView.loadUrl(uri.toString());
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class teardown runs.
        webView.destroy();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        Log.i("PUBLIS", "DefaultWebActivity::onPause is called");
        super.onPause();
        webView.pause();
        if (useExtInterface) {
            // The extension is unregistered while the activity is in the background, so URI
            // actions reach it only in the foreground. onResume adds it back.
            UriAction.removeExtension(extendUriAction);
        }
        webView.clearCache();

        // When the activity is only being hidden and not finished, a change broadcast is sent and
        // the suspension is recorded. onResume then sends the matching restart broadcast.
        if (!isFinishing()) {
            ViewerUtil.sendOnChangeBroadcast(this);
            viewerSuspended = true;
        }
    }

    @Override
    public void onResume() {
        Log.i("PUBLIS", "DefaultWebActivity::onResume is called");
        super.onResume();
        webView.resume();
        if (useExtInterface) {
            UriAction.addExtension(extendUriAction);
        }

        // Restart rendering is broadcast once per suspension, and then the flag is cleared. The
        // first resume after creation sends nothing.
        if (viewerSuspended) {
            ViewerUtil.sendRestartRenderingBroadcast(this);
            viewerSuspended = false;
        }
    }
}
