package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.UriAction;
import com.talbeza.android.publis_for_android_tongli.WebViewWithFooter;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.util.OperateRemoteZipFile;
import com.talbeza.android.publis_for_android_tongli.util.OperateRemoteZipFile$ReceiveAndExtractZipListener;
import com.talbeza.android.publis_for_android_tongli.util.OperateRemoteZipFile$TaskInterface;
import com.talbeza.android.publis_for_android_tongli.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.MDUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Observer;

import org.openintents.filemanager.util.FileUtils;

/**
 * ストア画面でWebコンテンツを表示するView
 */
class StoreWebView extends StoreScreenBaseView {
    /**
     * External progress indicator from the build info; setProgressVisibility uses it only when the
     * in-screen progress bit is clear.
     */
    private StoreScreenBaseView$StoreScreenProgressWidgetInterface progressWidget;

    /**
     * True while uriAction is registered with UriAction, so getParentScreen and getTopChild add
     * and remove it at most once each.
     */
    private boolean uriActionRegistered = false;
    /**
     * Set again by releaseWebView. While true, prepareView calls reloadContents, and the ZIP
     * branch of loadUrl tries cached contents before fetching.
     */
    private boolean needsInitialLoad = true;

    /**
     * Optional URL from the build info. loadUrl always loads it directly and clears history around
     * it, and tryLoadCachedContents falls back to it.
     */
    String initialUrl = null;
    boolean initialUrlLoaded = false;
    /**
     * Main URL. For ZIP views its hash names the cache directories and the last-modified
     * preference key, so it must be set before any path is asked for.
     */
    String contentsUrl;
    /**
     * Built lazily by getCachePath and getTempCachePath and kept until detach, even if contentsUrl
     * changes later.
     */
    private String cachePath;
    private String tempCachePath;
    /**
     * Memo of the HTML URL found by findHtmlContentsUrl; null makes the next call search the disk
     * again.
     */
    private String htmlFileUrl;

    /**
     * Created with the view, so it posts to the looper of the thread that built the view; the copy
     * and removal results arrive here.
     */
    final Handler handler = new Handler();

    // Activity周り
    boolean stopped = false;
    /**
     * Read from a resource boolean in create, only for ZIP views.
     */
    boolean useLandscapeLayout = false;

    // ファイル操作系Observable
    final FileOperationObservable copyObservable = new FileOperationObservable(this);
    /**
     * Both observables hold one-shot observers: each completion runnable notifies them with a
     * Boolean result and then removes them all.
     */
    final FileOperationObservable removeObservable = new FileOperationObservable(this);
    /**
     * Running copy from the temporary to the cache directory. While it is non-null, loadUrl starts
     * no ZIP fetch and tryLoadCachedContents prefers initialUrl when set. access$2600 clears it on
     * the handler.
     */
    @SuppressWarnings("rawtypes")
    AsyncTask copyTask;
    /**
     * Running directory deletion. While it is non-null, loadUrl starts no ZIP fetch and
     * removeDirectoriesAsync starts no second task. access$2900 clears it on the handler.
     */
    @SuppressWarnings("rawtypes")
    AsyncTask removeTask;
    // コンテンツのコピーが処理待ちか
    boolean copyPending = false;
    // ZIPの最新の更新時間
    String zipLastModified;
    /**
     * Timestamp of received content not yet applied. processMessages applies it once no ZIP, copy
     * or removal task is running, and access$1400 clears it.
     */
    String zipLastModifiedCache;
    // ネットワーク周り
    OperateRemoteZipFile$TaskInterface zipTask;

    /**
     * Taken from the build info; told through onRelease when the WebView is released.
     */
    StoreWebView$WebViewExtendReloadButtonListener reloadButtonListener = null;
    /**
     * Memo of the digest computed by computeUrlHash.
     */
    private String urlHash;

    /**
     * Set by access$2100 when it loads freshly found cached HTML, cleared by access$000.
     */
    boolean loadingCachedHtml = false;

    private final OperateRemoteZipFile$ReceiveAndExtractZipListener zipListener = new ZipReceiveListener(this);

    /**
     * Clears loadingCachedHtml; the return value is always false.
     */
    static boolean access$000(StoreWebView view) {
        view.loadingCachedHtml = false;
        return false;
    }

    /**
     * Tears down in a fixed order: unregister the observer and the URI action, release the
     * WebView, cancel the copy, schedule the temp deletion, and only then null the fields the
     * earlier steps still read.
     */
    @Override
    public void onDetachedFromWindow() {
        if (networkConnection != null) {
            networkConnection.deleteObserver(managerObserver);
        }
        getTopChild();
        releaseWebView();

        // コピー処理が実行中の場合はキャンセルする
        if (copyTask != null) {
            copyTask.cancel(true);
            // A cancelled copy still posts a false result, which clears copyTask again and
            // notifies any copy observers.
            copyTask = null;
        }
        // 作成したテンポラリフォルダは削除する
        ArrayList<String> listDirectoryPathToRemove = new ArrayList<String>();
        // Computed before contentsUrl and tempCachePath are nulled below; after that,
        // getTempCachePath would return null.
        String tempPath = getTempCachePath();
        listDirectoryPathToRemove.add(tempPath);
        removeDirectoriesAsync(listDirectoryPathToRemove, null);
        // Only drops the reference: the deletion keeps running, and its completion runnable still
        // posts to handler.
        removeTask = null;

        rootLayout = null;
        webView = null;
        titleView = null;
        progressBar = null;
        backgroundLayout = null;
        contentsUrl = null;
        extendActionInterface = null;
        initialUrl = null;
        tempCachePath = cachePath = null;
        htmlFileUrl = zipLastModified = zipLastModifiedCache = null;
        progressWidget = null;
        urlHash = null;
        reloadButtonListener = null;

        super.onDetachedFromWindow();
    }

    private final Observer managerObserver = new NetworkObserver(this);

    private FrameLayout rootLayout;
    private BackGroundDecoratedFrameLayout backgroundLayout;
    TextView titleView;
    WebViewWithFooter webView;
    ProgressBar progressBar;

    /**
     * Stores the managers through the base class, then registers managerObserver on the network
     * connection; onDetachedFromWindow removes it.
     */
    @Override
    public void setManager(MGDownloadManager downloadManager,
            MGFileManager fileManager,
            MGDatabaseManager databaseManager,
            MGPurchaseContentsManager purchaseContentsManager,
            MGDownloadServiceManager downloadServiceManager,
            MGTaskManager taskManager,
            NetworkConnection networkConnection,
            MGAccountManager accountManager,
            SyncManager syncManager) {
        super.setManager(downloadManager, fileManager, databaseManager, purchaseContentsManager,
                downloadServiceManager, taskManager, networkConnection, accountManager, syncManager);
        this.networkConnection.addObserver(managerObserver);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE re-registers the URI action and runs prepareView. Any other value unregisters it
        // and releases the WebView, which sets needsInitialLoad so the next show reloads.
        if (visibility == View.VISIBLE) {
            // This Screen will be shown. To reuse the Screen, we must re-initialize it.
            getParentScreen();
            prepareView();
        } else {
            // To reduce this Screen's memory usage, we must
            // release this View's settings as much as possible.
            getTopChild();
            releaseWebView();
        }
    }

    /**
     * webviewオブジェクトをフォーカス不可にする
     */
    public static final int WEBVIEW_TYPE_UNFOCUSABLE = 0x0002;

    /**
     * 画面内のプログレスバーを使うかどうか
     */
    public static final int WEBVIEW_TYPE_PROGRESSWIDGET = 0x0010;

    /**
     * ZipWebviewかどうか
     */
    public static final int WEBVIEW_TYPE_ZIPVIEW = 0x0020;

    // タイトル表示なし
    private static final int WEBVIEW_TYPE_NONE = 0x0001;
    // タイトル表示あり
    private static final int WEBVIEW_TYPE_TITLE = 0x0011;

    /**
     * Bit set chosen by access$600. Bit 0x0002 makes the WebView unfocusable and marks a top
     * screen, 0x0010 selects the in-screen progress bar, and 0x0020 selects ZIP handling; 0x0001
     * is not tested here. The title value 0x0011 also carries 0x0010, so titled screens use the
     * in-screen bar. For example, a titled ZIP screen gets 0x0011 | 0x0020 = 0x0031.
     */
    final int viewFlags;
    /**
     * Registered with UriAction by getParentScreen and removed by getTopChild.
     */
    private final StoreWebView$StoreWebViewExtendUriAction uriAction;

    /**
     * Inflates store_webview and keeps its title, progress bar, background and WebView. Only the
     * UNFOCUSABLE bit is applied here; loading starts in create.
     */
    private StoreWebView(Context context, int type) {
        super(context);
        viewFlags = type;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (FrameLayout) inflater.inflate(R.layout.store_webview, null);
        titleView = (TextView) rootLayout.findViewById(R.id.store_webview_title);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.webview_progressbar);
        backgroundLayout = (BackGroundDecoratedFrameLayout) rootLayout.findViewById(R.id.store_webview_background);
        addView(rootLayout);
        webView = (WebViewWithFooter) rootLayout.findViewById(R.id.store_webview);
        if ((viewFlags & WEBVIEW_TYPE_UNFOCUSABLE) != 0) {
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
        }
        uriAction = new StoreWebView$StoreWebViewExtendUriAction(this, context);
    }

    /**
     * Builder for STORE_WEBVIEW, defined in StoreWebView$1.
     */
    static final StoreViewBuilder$ViewBuilder builderWebView = new StoreWebView$1();

    static final StoreViewBuilder$ViewBuilder builderWebViewWithTitle = new WithTitleViewBuilder();

    static final StoreViewBuilder$ViewBuilder builderTopWebView = new TopViewBuilder();

    static final StoreViewBuilder$ViewBuilder builderRemoteZipWebView = new RemoteZipViewBuilder();

    static final StoreViewBuilder$ViewBuilder builderWithTitleRemoteZipWebView = new WithTitleRemoteZipViewBuilder();

    static final StoreViewBuilder$ViewBuilder builderTopRemoteZipWebView = new TopRemoteZipViewBuilder();

    // 画面種別から表示フラグを求める
    static int access$600(StoreConfig$StoreScreenType type) {
        // Maps a screen type to viewFlags. For example,
        // STORE_TOP_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS gives 0x0002 | 0x0020 = 0x0022:
        // unfocusable, no in-screen progress bar, ZIP handling. Unlisted types get 0, which turns
        // every option off.
        int flags;
        switch (type) {
            case STORE_WEBVIEW:
                flags = WEBVIEW_TYPE_NONE;
                break;
            case STORE_WEBVIEW_WITH_TITLE:
                flags = WEBVIEW_TYPE_TITLE;
                break;
            case STORE_TOP_WEBVIEW:
                flags = WEBVIEW_TYPE_UNFOCUSABLE;
                break;
            case STORE_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS:
                flags = WEBVIEW_TYPE_NONE | WEBVIEW_TYPE_ZIPVIEW;
                break;
            case STORE_WEBVIEW_WITH_TITLE_OPERATE_REMOTE_ZIPPED_CONTENTS:
                flags = WEBVIEW_TYPE_TITLE | WEBVIEW_TYPE_ZIPVIEW;
                break;
            case STORE_TOP_WEBVIEW_OPERATE_REMOTE_ZIPPED_CONTENTS:
                flags = WEBVIEW_TYPE_UNFOCUSABLE | WEBVIEW_TYPE_ZIPVIEW;
                break;
            default:
                flags = 0;
                break;
        }
        return flags;
    }

    /**
     * Builds a view and starts its first load. A plain view loads initialUrl if given, else
     * contentsUrl. A ZIP view shows cached content or initialUrl, then starts clearing the
     * temporary directory, and fetches the ZIP at once when there is none to clear.
     */
    static StoreWebView create(StoreViewBuilder$BuildViewInfo buildViewInfo, int viewType) {
        StoreWebView view = new StoreWebView(buildViewInfo.getContext(), viewType);
        // Set managers.
        view.setManager(buildViewInfo.getDownloadManager(), buildViewInfo.getFileManager(),
                buildViewInfo.getDatabaseManager(), buildViewInfo.getPurchaseContentsManager(),
                buildViewInfo.getDownloadServiceManager(), buildViewInfo.getTaskManager(),
                buildViewInfo.getNetworkConnection(), buildViewInfo.getAccountManager(),
                buildViewInfo.getSyncManager());

        // The third string is the optional initial URL and the first is the contents URL; both
        // must be set before any load or cache path below.
        view.initialUrl = buildViewInfo.getThirdString();
        view.reloadButtonListener = buildViewInfo.getReloadListener();
        view.contentsUrl = buildViewInfo.getFirstString();
        view.webView.setShowErrorDlg(false);
        view.webView.setWebViewClient(new ExtendWebViewClint(view));
        view.webView.setEnableErrorAction(false);

        // ZipViewかどうかでロード処理を分岐
        if ((view.viewFlags & WEBVIEW_TYPE_ZIPVIEW) == 0) {
            // 単純にロードするだけ
            if (view.initialUrl != null) {
                view.loadUrl(view.initialUrl);
                // Records that the initial page, not the contents, is what was loaded.
                view.initialUrlLoaded = true;
            } else {
                view.loadUrl(view.contentsUrl);
            }
        } else {
            // Restores the last-modified value saved for this contents URL by access$1400.
            view.zipLastModified = view.databaseManager.getPreference(view.getLastModifiedKey());
            view.useLandscapeLayout = view.getContext().getResources().getBoolean(R.bool.action_bar_hamburger_inside);
            // Shows the cached HTML, or initialUrl, right away; with neither, it loads nothing and
            // leaves needsInitialLoad set.
            view.tryLoadCachedContents();

            ArrayList<String> listDirectoryPathToRemove = new ArrayList<String>();
            // テンポラリフォルダを削除する
            String tempPath = view.getTempCachePath();
            listDirectoryPathToRemove.add(tempPath);
            // False means no temporary directory existed, so no observer will fire and the remote
            // load starts directly here. True hands further work to ContentUpdateObserver.
            if (!view.removeDirectoriesAsync(listDirectoryPathToRemove, new ContentUpdateObserver(view))) {
                // 失敗。とりあえずリモートコンテンツをロード
                view.loadUrl(view.contentsUrl);
            }
        }

        // Assigned after the loads above, so progress requests made during them reach only the
        // in-screen bar.
        view.customContainer = buildViewInfo.getScreenView();
        view.progressWidget = buildViewInfo.getProgressWidget();

        return view;
    }

    /**
     * Same as create, but with the decorated background hidden.
     */
    static StoreWebView access$1200(StoreViewBuilder$BuildViewInfo buildViewInfo, int viewType) {
        StoreWebView view = create(buildViewInfo, viewType);
        view.setBackgroundVisible(false);
        return view;
    }

    /**
     * With the in-screen bit set, the progress bar always follows the request. Otherwise the
     * external widget always gets VISIBLE, but gets GONE only while the contents list is not
     * updating. With neither the bit nor a widget, nothing happens.
     */
    private void setProgressVisibility(int visibility) {
        if ((viewFlags & WEBVIEW_TYPE_PROGRESSWIDGET) != 0) {
            progressBar.setVisibility(visibility);
        } else if (progressWidget != null
                && (visibility == View.VISIBLE || !purchaseContentsManager.isContentsListUpdating())) {
            progressWidget.setProgress(visibility);
        }
    }

    static void access$2300(StoreWebView view) {
        view.setProgressVisibility(View.GONE);
    }

    static void access$800(StoreWebView view) {
        view.webView.getSettings().setSupportZoom(false);
    }

    static void access$900(StoreWebView view, String url) {
        view.loadUrl(url);
    }

    static void access$1000(StoreWebView view, boolean visible) {
        view.setBackgroundVisible(visible);
    }

    static void access$1300(StoreWebView view) {
        view.webView.reload();
    }

    /**
     * Applies a received timestamp: drops any pending value in zipLastModifiedCache and persists
     * the new one under the URL-specific preference key.
     */
    static void access$1400(StoreWebView view, String lastModified) {
        view.zipLastModifiedCache = null;
        view.zipLastModified = lastModified;
        view.databaseManager.setPreference(view.getLastModifiedKey(), view.zipLastModified);
    }

    /**
     * Loads a URL, or for ZIP views fetches the remote archive; ignored once stopped or detached.
     */
    void loadUrl(String url) {
        if (stopped || detached) {
            // もし既に停止されていたら何もしない
            return;
        }
        String nowUrl = webView.getUrl();
        // History is cleared when either the current or the target URL is the keywall start page
        // or initialUrl.
        if ((nowUrl != null && (isStartUrl(nowUrl) || isInitialUrl(nowUrl)))
            || isStartUrl(url) || isInitialUrl(url)) {
            // 履歴をリセットする
            webView.clearHistory();
        }
        if ((viewFlags & WEBVIEW_TYPE_ZIPVIEW) == 0
                || url.startsWith("file://") || isInitialUrl(url)) {
            // ZIP以外はそのままロード
            webView.loadUrl(url);
            needsInitialLoad = false;
        } else {
            if (needsInitialLoad) {
                needsInitialLoad = false;
                if (tryLoadCachedContents()) {
                    initialUrlLoaded = true;
                    if (findHtmlContentsUrl() != null) {
                        return;
                    }
                }
            }
            // File work in progress means the cache is being rewritten, so no fetch starts; the
            // request is dropped, not queued.
            if (copyTask != null || removeTask != null) {
                // ストアデータの移動中なので何もしない
                return;
            }
            if (zipTask != null) {
                // 読み込み中のため処理しない
                return;
            }
            if (MGConnectionManager.isCacheEnabled()) {
                // ZIPの取得は行わない
                return;
            }
            // プログレスバー表示
            setProgressVisibility(View.VISIBLE);

            // zip解凍・ファイルを展開します。
            OperateRemoteZipFile operateRemoteZipFile = new OperateRemoteZipFile();
            // The archive is received and extracted under the temporary cache path, with
            // zipLastModified handed over. zipTask stays set until access$3100 clears it, which
            // blocks further fetches in the meantime.
            zipTask = operateRemoteZipFile.receiveAndExtractZip(
                    fileManager,
                    url,
                    getTempCachePath() + FileUtils.b(contentsUrl),
                    zipLastModified,
                    zipListener);
        }
    }

    /**
     * Compares with the keywall_url string resource; null never matches.
     */
    private boolean isStartUrl(String url) {
        return (url != null && url.equals(getContext().getString(R.string.keywall_url)));
    }

    private boolean isInitialUrl(String url) {
        return (url != null && url.equals(initialUrl));
    }

    private void setBackgroundVisible(boolean visible) {
        if (visible) {
            backgroundLayout.setVisibility(View.VISIBLE);
        } else {
            backgroundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts deleting the listed directories that exist. Returns false, without adding the
     * observer, when none exists. Otherwise it adds the observer and returns true, even if a
     * deletion is already running. In that case this call's paths are not deleted, and the
     * observer hears the running task's result.
     */
    final boolean removeDirectoriesAsync(ArrayList<String> listDirectoryPathToRemove, Observer observer) {
        // 削除対象のパスのリストを確認して、存在するパスのみ集める
        ArrayList<String> listDirectoryPathToRemoveNotEmpty = new ArrayList<String>();
        for (String path : listDirectoryPathToRemove) {
            // パスにディレクトリが存在しているか確認します。
            if (MGFileManager.directoryExists(path)) {
                listDirectoryPathToRemoveNotEmpty.add(path);
            }
        }
        // 削除対象のディレクトリが存在しない場合、「削除失敗」とみなします。
        if (listDirectoryPathToRemoveNotEmpty.isEmpty()) {
            Log.w("PUBLIS", "StoreWebView#executeAsyncRemoveDirectory skip. no need to remove directories because they are not exist.");
            return false;
        }
        // 引数のオブザーバーを追加
        if (observer != null) {
            removeObservable.addObserver(observer);
        }
        if (removeTask != null) {
            // 既に削除中のためスキップ
            Log.i("PUBLIS", "StoreWebView#executeAsyncRemoveDirectory skip because removing thread is still exist");
            return true;
        }
        // 削除処理を開始
        removeTask = new StoreWebView$11(this, listDirectoryPathToRemoveNotEmpty);
        removeTask.execute();
        return true;
    }

    /**
     * Starts copying the temporary cache into the cache directory, with a CopyCachedFilesObserver
     * for htmlUrl. The observer is added even when a copy is already running, and then only hears
     * that copy's result.
     */
    final void copyCachedFilesAsync(String htmlUrl) {
        final String sourcePath = getTempCachePath();
        final String targetPath = getCachePath();
        Observer observer = new CopyCachedFilesObserver(this, sourcePath, targetPath, htmlUrl);
        copyObservable.addObserver(observer);
        if (copyTask != null) {
            // 既にファイルコピー中のためスキップ
            Log.i("PUBLIS", "StoreWebView#executeAsyncCopyFilesFromDirToDir skip because copying thread is still exist.");
            return;
        }
        copyTask = new StoreWebView$10(this, sourcePath, targetPath);
        copyTask.execute();
    }

    // 削除後にコピーを行う。削除中ならコピーを保留する
    static void access$2000(StoreWebView view, String htmlUrl) {
        // Example: with an old cache directory present, removal starts, LoadUrlObserver waits for
        // it, and copyPending becomes true. With none, removeDirectoriesAsync returns false and
        // the copy starts at once.
        ArrayList<String> listDirectoryPathToRemove = new ArrayList<String>();
        listDirectoryPathToRemove.add(view.getCachePath());
        if (!view.removeDirectoriesAsync(listDirectoryPathToRemove, new LoadUrlObserver(view, htmlUrl))) {
            view.copyCachedFilesAsync(htmlUrl);
        } else {
            view.copyPending = true;
        }
    }

    static boolean access$2100(StoreWebView view) {
        String htmlUrl = view.findCachedHtml();
        if (htmlUrl == null) {
            Log.e("PUBLIS", "StoreWebView#findAndLoadCachedHtmlContents can not find cached html contents!!");
            return false;
        }
        view.loadingCachedHtml = true;
        view.loadUrl(htmlUrl);
        return true;
    }

    /**
     * Clears copyPending; the return value is always false.
     */
    static boolean access$2500(StoreWebView view) {
        view.copyPending = false;
        return false;
    }

    /**
     * Completion helpers for the copy, removal and ZIP tasks. Each clears its field, which lets
     * loadUrl and processMessages start new work, and returns null.
     */
    @SuppressWarnings("rawtypes")
    static AsyncTask access$2600(StoreWebView view) {
        view.copyTask = null;
        return null;
    }

    @SuppressWarnings("rawtypes")
    static AsyncTask access$2900(StoreWebView view) {
        view.removeTask = null;
        return null;
    }

    static OperateRemoteZipFile$TaskInterface access$3100(StoreWebView view) {
        view.zipTask = null;
        return null;
    }

    /**
     * Built once by getParentScreen with the managers and passed to uriAction; nulled on detach.
     */
    private ImplExtendActionInterfaceStoreScreenBaseView extendActionInterface;

    private final ImplExtendActionInterfaceStoreScreenBaseView.ExtendActionStoreScreenBaseViewListener extendActionListener =
            new ScreenCreateListener(this);

    /**
     * Registers uriAction with UriAction unless it is already registered or this is an unfocusable
     * top screen. On first use it builds the extend-action interface and hands the managers to
     * uriAction.
     */
    private void getParentScreen() {
        if (uriActionRegistered) {
            // 登録済みなので何もしない
            return;
        }
        if ((viewFlags & WEBVIEW_TYPE_UNFOCUSABLE) != 0) {
            return;
        }
        if (extendActionInterface == null) {

            extendActionInterface = new ImplExtendActionInterfaceStoreScreenBaseView(this, fileManager, purchaseContentsManager,
                    databaseManager, downloadManager, downloadServiceManager, taskManager,
                    networkConnection, accountManager, syncManager);
            extendActionInterface.setListener(extendActionListener);
            uriAction.setManagers(purchaseContentsManager, databaseManager, downloadManager, downloadServiceManager, fileManager, syncManager);
            uriAction.setExtendActionInterface(extendActionInterface);
        }
        UriAction.addExtension(uriAction);
        uriActionRegistered = true;
    }

    /**
     * Reloads from contentsUrl when nothing is loaded yet, or when the start page, initialUrl or
     * cached HTML is shown; for a ZIP view this may fetch the archive. Any other page is just
     * reloaded in place.
     */
    final void reloadContents() {
        String nowUrl = webView.getUrl();
        String htmlPath = findHtmlContentsUrl();
        if (nowUrl == null || isStartUrl(nowUrl)
            || isInitialUrl(nowUrl) || (htmlPath != null && htmlPath.equals(nowUrl))) {
            // まだ読み込み前かトップページの場合はそのままロード
            loadUrl(contentsUrl);
        } else {
            webView.reload();
            needsInitialLoad = false;
        }
    }

    /**
     * Cache directory /data/data/<package>/cached_contents/<hash>/ for contentsUrl, built once;
     * null while contentsUrl is null.
     */
    final String getCachePath() {
        if (contentsUrl == null) {
            return null;
        }
        if (cachePath == null) {
            cachePath = String.format("/data/data/%1$s/cached_contents/%2$s/",
                    "com.talbeza.android.publis_for_android_tongli", computeUrlHash());
        }
        return cachePath;
    }

    /**
     * Same scheme under cached_contents_tmp, where received archives are extracted before being
     * copied.
     */
    final String getTempCachePath() {
        if (contentsUrl == null) {
            return null;
        }
        if (tempCachePath == null) {
            tempCachePath = String.format("/data/data/%1$s/cached_contents_tmp/%2$s/",
                    "com.talbeza.android.publis_for_android_tongli", computeUrlHash());
        }
        return tempCachePath;
    }

	/**
	 * Hashes the bytes of contentsUrl with MDUtils.md5Hex once and memoizes the result. Returns
	 * null if contentsUrl is null or the algorithm is unavailable, and then tries again on the
	 * next call.
	 */
	private String computeUrlHash() {
		if (urlHash == null && contentsUrl != null) {
            try {
                urlHash = MDUtils.md5Hex(contentsUrl.getBytes());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }

        return urlHash;
	}

	/**
	 * Preference key for the stored last-modified value, unique per contents URL through its hash.
	 */
	final String getLastModifiedKey() {
		return "ZIPPED_CONTENTS_LAST_MODIFIED_" + computeUrlHash();
	}

    final String findHtmlContentsUrl() {
        if (htmlFileUrl == null) {
            String httpOfflinePath = getCachePath();

            String htmlPath;
            search:
            while (true) {
                if (!MGFileManager.directoryExists(httpOfflinePath)) {
                    Log.e("PUBLIS", "StoreWebView#findHtmlContentsFile input path is not exist!!");
                } else {
                    String directoryPath;
                    // Ensures a trailing slash, since subdirectory paths are built without one.
                    if (!httpOfflinePath.endsWith("/")) {
                        directoryPath = httpOfflinePath + "/";
                    } else {
                        directoryPath = httpOfflinePath;
                    }
                    String[] fileNameList = new File(directoryPath).list();
                    if (fileNameList != null && fileNameList.length != 0) {
                        // File.list gives no fixed order, so with several HTML files any one of
                        // them may be chosen.
                        for (String fileName : fileNameList) {
                            if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
                                htmlPath = directoryPath + fileName;
                                break search;
                            }
                        }
                        // htmlもしくはhtmが存在しない場合にはサブディレクトリを探す
                        for (String fileName : fileNameList) {
                            httpOfflinePath = directoryPath + fileName;
                            if (new File(httpOfflinePath).isDirectory()) {
                                continue search;
                            }
                        }
                    } else {
                        Log.e("PUBLIS", "StoreWebView#findHtmlContentsFile file is not exist!!");
                    }
                }
                // Reached when the path is missing or empty, or has neither an HTML file nor a
                // subdirectory.
                htmlPath = null;
                break;
            }
            if (htmlPath != null) {
                htmlFileUrl = "file://" + htmlPath;
            }
        }
        return htmlFileUrl;
    }

    /**
     * Loads cached HTML if found. initialUrl takes its place when there is none, or when a copy is
     * running or pending. Returns false only when neither exists.
     */
    final boolean tryLoadCachedContents() {
        String htmlPath = findHtmlContentsUrl();
        if ((htmlPath == null || copyTask != null || copyPending) && initialUrl != null) {
            htmlPath = initialUrl;
        }
        if (htmlPath == null) {
            return false;
        }
        loadUrl(htmlPath);
        return true;
    }

	/**
	 * Clears the memo first, so a cache rewritten by a copy is searched afresh.
	 */
	final String findCachedHtml() {
		htmlFileUrl = null;
        return findHtmlContentsUrl();
	}

    final View.OnClickListener reloadClickListener = new ReloadClickListener(this);

    // タイトルバーの表示を切り替える
    final void setTitleBarVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // トップ画面として拡大縮小を行わない
    final void setupAsTopScreen() {
        access$800(this);
    }

    // トップ画面はタイトルと画面内のプログレスバーを表示しない
    final void setupTopScreenLayout() {
        setTitleBarVisible(false);
        progressBar.setVisibility(View.GONE);
    }

    // ZIP の受信処理を終える
    final void doAfterDownload() {
        // Clearing zipTask lets loadUrl start another fetch.
        access$3100(this);
        setProgressVisibility(View.GONE);
    }

    // 一時キャッシュを削除する。htmlUrl は以後表示する HTML (null なら次回探し直す)
    final void deleteTempCacheDirectory(String htmlUrl) {
        // A null htmlUrl makes the next findHtmlContentsUrl search the disk; the temporary
        // directory is removed without an observer.
        htmlFileUrl = htmlUrl;
        ArrayList<String> list = new ArrayList<String>();
        list.add(getTempCachePath());
        removeDirectoriesAsync(list, null);
    }

    // キャッシュへコピーした受信コンテンツを表示する。HTML がなければ false
    final boolean copyReceivedContents() {
        return access$2100(this);
    }

    /**
     * 受信済みの一時キャッシュがあれば、その Last-Modified を保存してキャッシュへ移して表示する。
     * lastModified が null の場合は再読み込みする
     */
    final void loadHtmlContentsReference(String lastModified) {
        // Without a timestamp or a received temporary directory there is nothing to apply, so the
        // current content is reloaded instead.
        if (lastModified == null || !MGFileManager.directoryExists(getTempCachePath())) {
            reloadContents();
            return;
        }
        access$1400(this, lastModified);
        // Starts replacing the cache with the received files.
        access$2000(this, null);
    }

    // 受信済みでまだ反映していないコンテンツがあれば、他のファイル操作がない時に反映する
    final void processMessages() {
        // Waits until no ZIP, copy or removal task is running, so a stored timestamp is applied
        // without racing those tasks over the same directories.
        if (zipLastModifiedCache != null && zipTask == null && copyTask == null && removeTask == null) {
            loadHtmlContentsReference(zipLastModifiedCache);
        }
    }

    /**
     * Resets stopped so loadUrl works again, fades top screens in over 1700 ms, and reloads when
     * the view was released since the last load.
     */
    private void prepareView() {
        stopped = false;
        if ((viewFlags & WEBVIEW_TYPE_UNFOCUSABLE) == WEBVIEW_TYPE_UNFOCUSABLE) {
            AnimationUtils.resetAnimation(this);
            AnimationUtils.fadeIn(this, 1700);
        }
        if (needsInitialLoad) {
            reloadContents();
        }
    }

    /**
     * Stops and frees the WebView, marks the view stopped with a reload pending, cancels any ZIP
     * fetch and hides its progress, and tells the reload-button listener.
     */
    private void releaseWebView() {
        webView.stopLoading();
        webView.clearCache();
        WebViewWithFooter.doNothing();

        // WebViewの解放
        webView.clearDisappearingChildren();
        webView.destroyDrawingCache();

        webView.freeMemory();

        // From here on, loadUrl ignores calls until prepareView clears stopped.
        needsInitialLoad = true;
        stopped = true;

        if (zipTask != null) {
            zipTask.cancel();
            setProgressVisibility(View.GONE);
        }
        if (reloadButtonListener != null) {
            reloadButtonListener.onRelease();
        }
        //ここでアニメーションの解除を行う
        AnimationUtils.resetAnimation(this);
    }

    /**
     * Removes uriAction from UriAction if it is registered.
     */
    final void getTopChild() {
        if (uriActionRegistered) {
            UriAction.removeExtension(uriAction);
            uriActionRegistered = false;
        }
    }

    /**
     * Runs prepareView, then registers uriAction unless the top child is shown, in which case
     * showTopChild is called.
     */
    @Override
    public final void onShow() {
        // 表示時
        prepareView();
        if (!isTopChildShown()) {
            getParentScreen();
        } else {
            showTopChild();
        }
    }

    @Override
    public final void onHide() {
        // 非表示時
        if (isTopChildShown()) {
            showTopChild();
        }
    }

    /**
     * Cancels the top child, unregisters uriAction and releases the WebView.
     */
    @Override
    public final void onCancel() {
        // キャンセル時
        cancelTopChild();
        getTopChild();
        releaseWebView();
    }
}
