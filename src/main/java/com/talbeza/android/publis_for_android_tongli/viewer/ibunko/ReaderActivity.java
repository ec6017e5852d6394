/*
 * Shows one book in a page view and handles the reading session around it: loading, resume
 * position, bookmarks, read-aloud, on-demand downloads and purchase prompts. The current BookInfo
 * lives in the shared Config singleton under the key "BookInfo", and most methods fetch it from
 * there rather than from a field. onCreate builds that BookInfo from the intent (store content,
 * look-inside preview, or a local file path), wires up the PublisPageView, observers and
 * receivers, and for an encrypted PDF starts decryption on a HandlerThread before any Book is
 * opened. onResume goes through onForceResume, which checks status, prepares paths and calls
 * openBook. onPause saves the resume position and goes through onForcePause, which closes the Book
 * and sets needsForceResume so the next resume opens it again. Work from other threads reaches the
 * UI as numbered uiHandler messages; read-aloud jobs run on a separate speech HandlerThread.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.BookEPUBIBunko;
import com.talbeza.android.ibunko.BookEPUBIBunko$ContentType;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.ibunko.CustomConfig;
import com.talbeza.android.ibunko.FontUnit;
import com.talbeza.android.ibunko.OutOfMemoryErrorDlgHolder;
import com.talbeza.android.ibunko.ReaderSettingsDlg;
import com.talbeza.android.ibunko.TapView;
import com.talbeza.android.lib.ImageDecoder;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.FadeInFadeOutDrawable;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.OutOfMemoryErrorHandler;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageView$AnimationType;
import com.talbeza.android.nfbookreader.PageView$BadContentListener;
import com.talbeza.android.nfbookreader.PageView$OnPageChangedListener;
import com.talbeza.android.nfbookreader.ProgressDialogManager;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.nfbookreader.aozora.BookAozora;
import com.talbeza.android.nfbookreader.aozora.RendererAozora;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB$OMFPageViewType;
import com.talbeza.android.nfbookreader.publis.PublisPageView;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.publis_for_android_tongli.BrowserStarter;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$MGLicense;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$MGLicensePermissionType;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager$StorageUpdateResult;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.twitter.TwitterStarter;
import com.talbeza.android.publis_for_android_tongli.util.BookInfoUtils;
import com.talbeza.android.publis_for_android_tongli.util.ContentPermissionUtil;
import com.talbeza.android.publis_for_android_tongli.util.DownloadErrDialogUtils;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerStarter;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ActivityOrientationController;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkDialog;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentBuyDlg;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$Enquete;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$RequestInterface;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunctionUtils;
import com.talbeza.android.publis_for_android_tongli.viewer.common.IndexDialog;
import com.talbeza.android.publis_for_android_tongli.viewer.common.SettingViewerActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewMenuUtils;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$DownloadNotifyType;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$NotifyDownloadTargetInterface;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf.PageSwitcherDialog;
import com.talbeza.android.publis_for_android_tongli.widget.TapAreaIndicator;
import com.talbeza.android.util.MDUtils;
import com.talbeza.android.util.TextToSpeechManager;
import com.talbeza.android.util.WindowUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReaderActivity extends CustomActivity implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, View.OnClickListener, OutOfMemoryErrorHandler
{
    private static final String TAG = "PUBLIS";

    /**
     * Each action is built as the package name, then the simple class name with no separator, then
     * the suffix, so receivers elsewhere must build exactly the same string. new String yields a
     * distinct instance, so these must be compared with equals, as isDetectionAction does, and
     * never with ==.
     */
    public static final String ACTION_SHOW_LOADING_DIALOG = new String("com.talbeza.android.publis_for_android_tongli" + ReaderActivity.class.getSimpleName() + ".ACTION_SHOW_LOADING_DIALOG");
    public static final String ACTION_DISMISS_LOADING_DIALOG = new String("com.talbeza.android.publis_for_android_tongli" + ReaderActivity.class.getSimpleName() + ".ACTION_DISMISS_LOADING_DIALOG");
    public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.publis_for_android_tongli" + ReaderActivity.class.getSimpleName() + ".ACTION_CLOSE_ACTIVITY");
    /**
     * The four ACTION_DETECT_* actions are the ones isDetectionAction accepts;
     * createReceiverFilter registers all seven actions plus SCREEN_ON.
     */
    public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.publis_for_android_tongli" + ReaderActivity.class.getSimpleName() + ".ACTION_DETECT_EMPTY_SPACE");
    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.publis_for_android_tongli" + ReaderActivity.class.getSimpleName() + ".ACTION_DETECT_BAD_CONTENT");
    public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.publis_for_android_tongli" + ReaderActivity.class.getSimpleName() + ".ACTION_DETECT_NO_SUCH_FILE");
    public static final String ACTION_DETECT_UNCERTAIN_ERROR = new String("com.talbeza.android.publis_for_android_tongli" + ReaderActivity.class.getSimpleName() + ".ACTION_DETECT_UNCERTAIN_ERROR");

    /**
     * Set to this at the start of onCreate; onHandleLoadingTimeout treats a null value as not yet
     * created and does nothing.
     */
    Context context;
    private View blackView;
    private Button purchaseButton;
    /**
     * Created in onCreate and added to the viewer_page panel before blackView and tapView. Many
     * methods dereference it without a null check, so they must not run before onCreate has built
     * it.
     */
    PublisPageView pageView;
    ViewAnimator pageAnimator, infoAnimator;
    SeekBar pageSeekBar;
    ProgressBar pageSeekProgress;
    ProgressBar loadingProgress, contentsProgress;
    BookInfo.PageDirection pageDirection;
    private TapView tapView;
    private ActivityOrientationController orientationController;
    PBApplication app;
    MGDownloadManager downloadManager;
    MGDownloadServiceManager downloadServiceManager;
    MGFileManager fileManager;
    SyncManager syncManager;

    MGContentsManager contentsManager;

    MGDialogManager dialogManager;
    MGDatabaseManager bookmarkDatabase;
    MGPurchaseContentsManager purchaseManager5;
    private PublisPreferenceManager preferenceManager = null;
    NetworkConnection networkConnection7;
    TextToSpeechManager ttsManager;

    private String pendingExternalUrl = null;

    /**
     * Created lazily by onPageDisplayed when the tap-area hint is enabled, and dropped in onPause
     * after hideAndRemove, so the next one is sized for the orientation current at that time.
     */
    TapAreaIndicator tapAreaIndicator = null;
    /**
     * Two purchase dialogs are kept, picked by the primaryDialog flag of showContentBuyDialog.
     * Each is built once and then reused, and onResume returns early, without reopening the book,
     * while either one reports isProcessing.
     */
    ContentBuyDlg contentBuyDialog = null;
    ContentBuyDlg contentBuyDialogAlt = null;
    TextManagerForReadAloud readAloudTextManager;

    /**
     * Toggled from the read-aloud menu item only while ttsManager is ready; onStop and
     * onForcePause switch it off and release the wake lock.
     */
    boolean readAloudOn = false;
    /** 読み上げ中、次ページへ進める準備ができていればtrue */
    boolean readAloudPageReady = false;
    boolean suspended = false;
    /**
     * Volatile so a write on one thread is seen by others; onCreate and onDestroy set it to -1,
     * meaning no page.
     */
    volatile int visiblePage;
    /**
     * -1 means no page; an unforced scheduleRender resets it to -1.
     */
    int lastRenderedPage = -1;
    String speechText;
    private String startIndex = null;    // 開始位置

    private Handler speechHandler = null;
    private Runnable speechRunnable = null;

    /**
     * needsForceResume starts true so the first onResume opens the book. onForceResume clears it
     * and sets needsForcePause; onForcePause does the reverse, so each body runs once per
     * pause/resume pair. Menu actions that open another screen clear needsForcePause so the book
     * stays open behind it, while onPause sets it again when the activity is finishing.
     */
    boolean needsPageRefresh = false;
    boolean needsForcePause = false, needsForceResume = true;
    /**
     * While false, dispatchTouchEvent swallows every touch; onForcePause clears it and
     * onForceResume sets it.
     */
    boolean activityActive = true;

    /**
     * Created at most once in onCreate, with its own HandlerThread, and only for an encrypted
     * store PDF; a local PDF is opened directly.
     */
    private ReaderActivity$PdfContentsDecryptHandler pdfDecryptHandler = null;    // PDFファイル復号処理のハンドラ
    /**
     * For an encrypted PDF with id B1 and context hash 12345, pdfEncPath resolves B1/B1.pdf.enc
     * and pdfTempPath tmp/B1_12345.pdf, so two reader instances of the same book use different
     * decrypted files. For a local PDF pdfTempPath is the raw path itself and pdfEncPath stays
     * null; openBook opens pdfTempPath for every PDF.
     */
    String pdfTempPath = null, pdfEncPath = null;
    /** A book opened from the file browser (extra RAW_FILE_FULLPATH) is read in place, unencrypted. */
    String rawFilePath = null;
    /**
     * False only for an encrypted PDF whose decryption is still pending: onCreate clears it,
     * onForceResume then skips openBook, openBook only hands the Book to the page view while it is
     * true, and openDecryptedPdf sets it back to true.
     */
    volatile boolean notYetLoaded = true;

    /**
     * Kept so onConfigurationChanged can tell the open page switcher about the new orientation.
     */
    PageSwitcherDialog pageSwitcherDialog = null;

    /**
     * SCREEN_BRIGHT lock held only while reading aloud. Acquire and release are synchronized and
     * null-guarded, so a second acquire while held or a release without a lock does nothing.
     */
    private PowerManager.WakeLock wakeLock = null;

    OutOfMemoryErrorDlgHolder outOfMemoryDlgHolder;
    ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;
    volatile EndFunctionUtils endFunctionUtils;

    /**
     * hideNavigationIfShown and toggleNavigation treat the viewer_info child being current as the
     * navigation controls being on screen.
     */
    private boolean isInfoPageShown() {
        View view = pageAnimator.getCurrentView();
        return (view != null && view.getId() == R.id.viewer_info);
    }

    /**
     * Requests from other threads arrive here as numbered messages. Methods in this class send 1,
     * 2, 3, 4, 10, 17 and 19, plus download messages 7, 11 and 12, and remove pending 1, 2 and 19
     * to cancel or coalesce them.
     */
    final Handler uiHandler = new ReaderActivity$1(this);

    /** Set by the restore of a saved position; handler messages 3, 10 and 18 check it. */
    boolean restoreLastPosition = false, restoringLastPosition = false;
    int lastPositionPage = -1;
    /** The end function was asked for while it was still being prepared. */
    boolean endFunctionPreparing = false, endFunctionRequested = false;
    boolean progressDialogSuppressed = false;
    /**
     * isStopped is set in onStop and cleared in onStart, but only when onStart runs for an
     * activity that is not finishing.
     */
    volatile boolean isPdfDecrypted = false, isStopped = false;
    String utteranceId = null;
    String contentsUrlPrefix = null;

    final void requestRedraw() {
        pageView.requestRedraw();
    }

    /** Stops reading aloud while a dialog covers the page. */
    final void suspendReading() {
        suspended = true;
        stopReadAloud();
    }

    final void resumeReading() {
        // Restarts through an unforced scheduleRender, which also discards any queued speech text
        // and resets lastRenderedPage before posting a new job for the current pages.
        suspended = false;
        if (readAloudOn) {
            scheduleRender(false);
        }
    }

    final void updatePageInfo() {
        // The seek bar is refreshed first; onPageDisplayed then returns at once if the page view
        // is still loading.
        updatePageSeekBar();
        onPageDisplayed();
    }

    /** The loading dialog appears only when the book takes longer than the timeout (message 1). */
    final void showProgressDialog() {
        uiHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    final void dismissProgressDialog() {
        // Removing the still-pending message 1 first means a load that finishes within 1000 ms
        // never brings the dialog up; a dialog already shown is then dismissed.
        uiHandler.removeMessages(1);
        dismissLoadingDialog();
    }

    final void openDecryptedPdf(BookInfo bookInfo) {
        // notYetLoaded must be set before openBook, which passes the Book to the page view only
        // while it is true.
        notYetLoaded = true;
        openBook(bookInfo);
    }

    final void reloadBook() {
        // contentPending lets openBook set the contents again, and needsForceResume stops
        // onForceResume from returning early, so the whole open sequence runs again.
        contentPending = true;
        needsForceResume = true;
        onForceResume();
    }

    /**
     * A local book from the file browser: the mode follows the file name (.epub, .pdf, .zip of
     * images, anything else is text) and the title is the file name.
     */
    static BookInfo createLocalBookInfo(String bookId, String path) {
        String name = new File(path).getName();
        String lower = name.toLowerCase();
        BookInfo bookInfo = new BookInfo();
        // Without a CONTENT_ID the file name becomes the book id, so two files with the same name
        // in different folders are stored under the same id.
        bookInfo.setBookId(bookId != null ? bookId : name);
        bookInfo.setTitle(name);
        bookInfo.setSourcePath(path);
        bookInfo.resetDefaultConfig();
        bookInfo.clearFavorite();
        // The match uses the lower-cased name, so "Comic.ZIP" becomes a zipped image book in
        // category COMMIC, while a name with no recognised extension falls through to MOJIMONO
        // text.
        if (lower.endsWith(".epub")) {
            bookInfo.setFileMode(BookInfo.FileMode.FILEMODE_EPUB);
            bookInfo.setCategory(BookInfo.Category.NOVEL);
        } else if (lower.endsWith(".pdf")) {
            bookInfo.setFileMode(BookInfo.FileMode.FILEMODE_PDF);
            bookInfo.setCategory(BookInfo.Category.COMMIC);
        } else if (lower.endsWith(".zip")) {
            bookInfo.setFileMode(BookInfo.FileMode.FILEMODE_IMG);
            bookInfo.setCategory(BookInfo.Category.COMMIC);
        } else {
            bookInfo.setFileMode(BookInfo.FileMode.FILEMODE_MOJIMONO);
            bookInfo.setCategory(BookInfo.Category.NOVEL);
        }
        return bookInfo;
    }

    /** A local file from the file browser has no licence: it only has to exist. */
    final int checkStatus(BookInfo bookInfo) {
        // onForceResume and onHandleLoadingTimeout accept 0 and -1; any other code, including -5
        // for a missing local file, is handled as bad content.
        return rawFilePath == null ? bookInfo.checkStatus() : new File(rawFilePath).exists() ? 0 : -5;
    }

    /** Status -5: the content file or its licence is missing. */
    final void handleLicenseError() {
        // setPackage keeps the broadcast inside this app. finish is called here, so callers must
        // return right after, as onCreate does.
        Intent intent = new Intent(ACTION_DETECT_NO_SUCH_FILE);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        Toast.makeText(context, getString(2131231047), Toast.LENGTH_LONG).show();
        finish();
    }

    /** Another app came to the front while a viewer dialog was open: the book is closed. */
    final void refreshViewer() {
        // onForcePause runs only when saving succeeded; saveResumePosition returns false only for
        // a loaded book without a PageNoManager yet, in which case the book stays open.
        if (saveResumePosition((BookInfo) Config.getInstance().getValue("BookInfo", null))) {
            onForcePause();
        }
    }

    public final void requestPageRefresh() {
        // Going through uiHandler lets any thread ask for a refresh; onPageDisplayed removes a
        // still-pending message 2, so a refresh queued before the page finished showing is
        // dropped.
        uiHandler.sendEmptyMessageDelayed(2, 0L);
    }

    final void stopReadAloud() {
        // speechText and needsPageRefresh are cleared even when ttsManager is null, which it is
        // after onForcePause until the next onForceResume.
        speechText = "";
        needsPageRefresh = false;
        if (ttsManager != null) {
            ttsManager.stop();
        }
    }

    private synchronized void acquireWakeLock() {
        // At most one lock exists at a time. releaseWakeLock drops it when read-aloud is switched
        // off, in onStop, onForcePause and openBook, and when read-aloud reaches a page with
        // keepOpen set.
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
            wakeLock.acquire();
        }
    }

    final synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    final Handler mainHandler = new Handler();
    /**
     * How long showControlsTemporarily and toggleNavigation wait before posting
     * hideControlsRunnable a second time.
     */
    private final int hideDelayMillis = 5000; // ms
    Runnable hideControlsRunnable;
    /**
     * Passed back into ViewMenuUtils.buildPageNumberThumb on each call so the same popup view is
     * rebuilt; page and total of -1 build it for the not-yet-ready state.
     */
    private View pageNoPopup = null;

    /**
     * ページ数の解析が済み、ページ移動が可能かどうか。
     */
    final boolean isPageNoReady()
    {
        PageNoManager pageNoManager = pageView.getPageNoManager();
        // False until a PageNoManager exists and reports canNavigate; the bookmark, setting and
        // table-of-contents menu items show a toast instead of acting until then.
        return (pageNoManager != null) ? pageNoManager.canNavigate() : false;
    }

    /**
     * @return trueの場合はページめくりの向き・ページバーの向きを右開きにする。
     *         falseのときは、左開きにする。
     */
    final boolean isRightToLeft() {
        // updatePageSeekBar and getPageNoFromProgress both mirror the seek bar through this, so a
        // drag maps back to the same page the bar shows.
        return pageDirection == BookInfo.PageDirection.TO_RIGHT;
    }

    final void updateBookmarkList() {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if(bookInfo == null) {
            Log.e(TAG, "ReaderActivity:updateBookmarkListIfNecessary() bookInfo is null");
            finish();
            return;
        }
        // A fresh list is filled from the database and replaces the one on BookInfo; onPause later
        // scans that list for entries with progress -1.
        ArrayList<BookMarkListItem> bookmarks = new ArrayList<BookMarkListItem>();
        bookmarkDatabase.getBookmarkList(bookmarks, bookInfo.getBookId());
        bookInfo.setBookmarks(bookmarks);
    }

    final boolean isCurlOrSlideAnimation()
    {
        // The result is passed to moveForward when read-aloud turns the page; UNKNOWN and NONE
        // give false.
        PageView$AnimationType animType = pageView.getAnimationType();
        switch(animType) {
            case CURL:
            case SLIDE:
                return true;
            case UNKNOWN:
            case NONE:
            default:
                return false;
        }
    }

    /**
     * @param currentPage
     *            現在のページ番号
     * @param pageNoManager
     *            ページ数を取得できるマネージャの実装クラス
     * @return ページバーに表示する進捗(0～100 ％)
     **/
    private static int calcPageProgress(int currentPage, PageNoManager pageNoManager)
    {
        // 現在のページに対応する進捗(％)を計算
        currentPage -= pageNoManager.getFirstPageNo();

        // ページ数
        int pageCount = pageNoManager.getPageCount();

        int progress = 0;
        // 最初のページと最後のページの進捗が端点の値になるようにする
        progress = (pageCount > 1) ? (currentPage * 100 / (pageCount - 1)) : 0;
        // The clamp covers pages outside the manager's range: a page before getFirstPageNo gives a
        // negative offset and becomes 0, and one past the end becomes 100.
        progress = (progress < 0) ? 0 : progress;
        progress = (progress > 100) ? 100 : progress;

        return progress;
    }

    /** 通信が接続されている状態かどうかを示すフラグ */
    volatile boolean isConnected = true;
    /** 停止(onPause)状態かどうかを示すフラグ */
    volatile boolean isPaused = true;
    /** 再開(onResume)状態かどうかを示すフラグ */
    volatile boolean isResumed = false;
    /**
     * Keeps ImageDecoder.initLib and releaseLib paired across repeated resume and pause cycles:
     * onForceResume initialises only while false, releaseImageDecoder releases only while true.
     */
    private volatile boolean imageDecoderActive = false;
    private BroadcastReceiver pauseReceiver = null;
    volatile EndFunction endFunction = null;
    volatile EndFunction$Enquete endFunctionEnquete = null;
    boolean readCompleted = false;
    /** 最後まで読み終えた状態かどうかを示すフラグ */
    boolean keepOpen = false;
    /**
     * Set in finish before super.finish, so onResume, onStart, onActivityResult and onForceResume
     * can skip work for a closing activity.
     */
    volatile boolean hasFinished = false;
    /**
     * At most one tap worker runs: onSingleTapConfirmed cancels the previous one before starting a
     * new one, and onPause cancels and drops it.
     */
    CancellableThread tapThread = null;

    private ReaderMenuGenerator menuGenerator = null;
    /**
     * Filled in onCreate only for look-inside previews; openBook limits the EPUB page count for
     * epub_last_page and page.
     */
    private MGContentsManager$MGLicensePermissionType permissionType = MGContentsManager$MGLicensePermissionType.none;
    /**
     * Inclusive range taken from the licence; openBook sets the preview page count to end - start
     * + 1, so pages 3 to 12 give 10 pages.
     */
    private int lastPageStart = 1, lastPageEnd = 1; // permissionTypeがlast_pageの場合にのみ使用

    /**
     * 通信状況の変化を監視するObserver
     */
    private final Observer networkObserver3 = new ReaderActivity$4(this);

    void applyPageDirection(BookInfo bookInfo) {
        // A binding preference equal to the resource integer selects TO_LEFT; any other value
        // selects TO_RIGHT. The value is written to the BookInfo passed in.
        if (((Integer) preferenceManager.getPreferenceValue(R.string.preference_binding_key)).intValue() ==
                getResources().getInteger(2131492882)) {
            bookInfo.setPageDirection(BookInfo.PageDirection.TO_LEFT);
        }
        else {
            bookInfo.setPageDirection(BookInfo.PageDirection.TO_RIGHT);
        }
    }

    volatile String licenseKey = null;
    private void applyScrollActions(BookEPUB$OMFPageViewType viewType) {
        // Null does nothing at all, so neither the scroll action nor the toast changes. The first
        // switch sets what a swipe past the page edge does: PORTRAIT_DOUBLE switches page,
        // LANDSCAPE_SINGLE scrolls to the end before switching sheet, and every other type
        // switches sheet.
        if (viewType != null) {
            switch(viewType) {
                case PORTRAIT_DOUBLE:
                    pageView.setGoNeighborPageScrollAction(ScrollAction.SWITCH_PAGE);
                    break;
                case LANDSCAPE_SINGLE:
                    pageView.setGoNeighborPageScrollAction(ScrollAction.SCROLL_TO_END_OR_SWITCH_SHEET);
                    break;
                default:
                    pageView.setGoNeighborPageScrollAction(ScrollAction.SWITCH_SHEET);
                    break;
            }
            // Only a toast depends on this second switch: one message for both double layouts,
            // another for both single layouts.
            switch(viewType) {
                case PORTRAIT_DOUBLE:
                case LANDSCAPE_DOUBLE:
                    Toast.makeText(context, getString(2131231057), Toast.LENGTH_SHORT).show();
                    break;
                case LANDSCAPE_SINGLE:
                case PORTRAIT_SINGLE:
                    Toast.makeText(context,
                    getString(2131231056), Toast.LENGTH_SHORT)
                                    .show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * PDF書籍の見開き設定を適用する。
     *
     * @param requestsRender 適用後に描画要求を出す場合はtrue
     */
    void applyPdfSettings(boolean requestsRender) {
        if (!ViewerUtil.isPdfBook()) {
            return;
        }
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            return;
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(bookInfo.getBookId());
        if (item != null) {
            // The spread is on unless the online item carries the PDF_SETTINGS tag named by a
            // string resource. With no online item nothing changes and no redraw is requested,
            // even when one was asked for.
            boolean twinPage = !item.hasTagInfo(SLIM_CONFIG.TagGroupType.PDF_SETTINGS,
                    getResources().getString(2131231673));
            BookPdf book = (BookPdf) pageView.getBook();
            if (book != null) {
                book.setTwinPageEnabled(twinPage);
            }

            // openBook passes false, so message 10 is sent only for calls made after the book is
            // open.
            if (requestsRender) {
                uiHandler.sendEmptyMessage(10);
            }
        }
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isDetectionAction(Intent intent) {
        String action = intent.getAction();
        // Only the four ACTION_DETECT_* strings count; an empty action returns false before any
        // comparison.
        if (action.length() == 0) {
            return false;
        }

        boolean result = false;
        if (action.equals(ACTION_DETECT_EMPTY_SPACE)) {
            result = true;
        } else if (action.equals(ACTION_DETECT_BAD_CONTENT)) {
            result = true;
        } else if (action.equals(ACTION_DETECT_NO_SUCH_FILE)) {
            result = true;
        } else if (action.equals(ACTION_DETECT_UNCERTAIN_ERROR)) {
            result = true;
        }
        return result;
    }

    /**
     * @param linkTarget リンク先情報
     * @return リンク先へ遷移させた場合はtrue、させなかった場合はfalseを返す
     */
    boolean handleLinkTarget(LinkTarget linkTarget) {
        // Order matters: a URL wins over in-book data, which wins over a page index, and
        // Integer.MIN_VALUE marks a missing index. A URL returns openUri's result, so a link
        // openUri rejects reports false.
        if (linkTarget != null) {
            if (linkTarget.url != null) {
                return openUri(linkTarget.url);
            } else if (linkTarget.data != null) {
                pageView.moveTo(linkTarget.data);
                return true;
            } else if (linkTarget.pageIndex != Integer.MIN_VALUE) {
                pageView.jumpToPage(linkTarget.pageIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * @param bookmarkItem ブックマーク候補の項目
     * @return 壊れたブックマークの場合true
     **/
    private static boolean isBrokenBookmark(BookMarkListItem bookmarkItem) {
        // getBookmarkInfo writes progress -1 when page numbers were not ready, and onPause repairs
        // or removes such entries.
        return bookmarkItem.getProgress() == -1;
    }

    private void requestShowContent(String bookId) {
        // Keeps at most one pending message 17 for a given id object. Handler matches obj by
        // reference, so only the identical String instance counts as a duplicate, not an equal
        // one.
        if (!uiHandler.hasMessages(17, bookId)) {
            // 表示要求発行
            Message msg = new Message();
            msg.what = 17;
            msg.obj = bookId;

            uiHandler.sendMessage(msg);
        }
    }

    void scheduleRender(boolean forced) {
        // Nothing is posted once the speech thread is gone after onDestroy; removing the previous
        // runnable first keeps at most one job queued.
        if (speechHandler != null) {
            if (speechRunnable != null) {
                speechHandler.removeCallbacks(speechRunnable);
            }

            // An unforced call also stops current speech and resets lastRenderedPage to -1; a
            // forced call keeps both.
            if (!forced) {
                stopReadAloud();
                lastRenderedPage = -1;
            }

            // The page numbers are captured now, on the calling thread, and passed into the job
            // rather than read later on the speech thread.
            final int[] activeRunIndexes = pageView.getCurrentPageNums();
            speechRunnable = new ReaderActivity$42(this, activeRunIndexes, forced);
            speechHandler.post(speechRunnable);
        }

        // needsPageRefresh is cleared for forced calls even when there is no speech thread.
        if (forced) {
            needsPageRefresh = false;
        }
    }

    boolean saveResumePosition(BookInfo bookInfo) {
        // 中断した先頭ページ番号を保存

        if (bookInfo == null)
        {
            // No BookInfo, no Book or a loading page view all return true, as there is nothing to
            // save; false is returned only when a PageNoManager is missing, and callers then keep
            // the book open.
            return true;
        }

        Book book = pageView.getBook();
        if (book != null && !pageView.isLoading())
        {
            int startPage = pageView.getCurrentPageNum();
            // Every slot defaults to -1. Aozora text fills all three from its renderer's location
            // for the page; other non-EPUB books store only the page, in the first slot.
            int[] positions = new int[] {-1, -1, -1};
            String extra = null;

            PageNoManager pageNoManager = pageView.getPageNoManager();
            if (pageNoManager == null)
            {
                return false;
            }
            else if (bookInfo.isEpub())
            {
                // EPUB stores a 1-based page: first page 1 and current page 5 give sort order 5.
                // Version holds the page count when navigation is ready and 0 otherwise, and
                // content holds the encoded layout cache that openBook passes back to decodeCache.
                bookInfo.setSortOrder(startPage - pageNoManager.getFirstPageNo() + 1);
                bookInfo.setExtra(pageView.getCurrentContent());

                bookInfo.setVersion(pageNoManager.canNavigate() ? pageNoManager.getPageCount() : 0);
                extra = (String) bookInfo.getExtra();
                bookInfo.setContent(((BookEPUB) book).encodeCache());
            }
            else if (!(book instanceof BookAozora))
            {
                positions[0] = startPage;
            }
            else
            {
                positions = (int[]) ((RendererAozora) ((BookAozora) book).renderer)
                        .getLocation(startPage);
            }

            MGDatabaseManager$ResumePageData resumePageData = new MGDatabaseManager$ResumePageData(
                    startPage,
                    positions[0],
                    positions[1],
                    positions[2],
                    extra);

            ViewerUtil.saveResumePageData(
                    bookmarkDatabase,
                    isLookInside,
                    bookInfo.getBookId(),
                    resumePageData);

            // A look-inside preview always stores not finished; otherwise keepOpen is saved as the
            // finished flag.
            bookmarkDatabase.saveFinishReading(bookInfo.getBookId(), (isLookInside) ? false : keepOpen);
        }
        return true;
    }

    public final void requestHideNavigation() {
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * コントロールを表示し、一定時間後に消す。
     */
    final void showControlsTemporarily() {
        // Does nothing before pageAnimator has a current child.
        if (pageAnimator.getCurrentView() == null) {
            return;
        }

        // With navigation shown, a pending hide is cancelled; otherwise hideControlsRunnable runs
        // at once. Either way it runs again after hideDelayMillis, and message 4 follows.
        if (isInfoPageShown()) {
            mainHandler.removeCallbacks(hideControlsRunnable);
        } else {
            mainHandler.post(hideControlsRunnable);
        }
        mainHandler.postDelayed(hideControlsRunnable, hideDelayMillis);

        uiHandler.sendEmptyMessage(4);
    }

    final void extendControlsHide() {
        // Acts only while navigation is shown: the pending run is cancelled and one is posted
        // immediately instead.
        if (isInfoPageShown()) {
            mainHandler.removeCallbacks(hideControlsRunnable);
            mainHandler.post(hideControlsRunnable);
        }
    }

    /**
     * ユーザの操作に反応させる。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are reported as handled and go no further while paused, before the page view
        // exists, while a book is loading, or after onForcePause.
        if (isPaused || pageView == null || pageView.isLoading() || !activityActive) {
            return true;
        }
        switch (event.getAction()) {
        // Each move or lift restarts the tap-area hint's fade.
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            if (tapAreaIndicator != null) {
                tapAreaIndicator.restartFade();
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    public final boolean isBookLoaded() {
        return ((this.pageView != null) && (this.pageView.getBook() != null));
    }

    @Override
    public void finish() {
        // hasFinished is set before super.finish so lifecycle callbacks arriving afterwards can
        // bail out early.
        hasFinished = true;
        super.finish();
    }

    final void applyDisplaySettings() {
        boolean isFixedLayout = ViewerUtil.isFixedLayoutBook();
        boolean isPdf = ViewerUtil.isPdfBook();

        Config config = Config.getInstance();

        int animationType;
        float brightness;
        int duration;

        // 通知領域を隠すか隠さないかの設定
        WindowUtil.setFullScreen(getWindow(), !config.getBoolean("disp_statusbar", false));

        @SuppressWarnings("unused")
        ReaderSettingsDlg dlg = new ReaderSettingsDlg();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Fixed-layout and PDF books take comic_brightness, the default scroll animation and a
        // fixed 250 ms; text books take nobel_brightness and the animation and speed from
        // settings.
        if (isFixedLayout || isPdf) {
            brightness = config.getInteger("comic_brightness", Integer.valueOf(ViewerUtil.getSeekBarMaxValue())).intValue();

            animationType = StaticConfig.defaultScrollAnimation;
            // アニメーション初期設定
            if (animationType == PageView$AnimationType.CURL.ordinal()
                    && ViewerUtil.getEpubContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED) {
                animationType = PageView$AnimationType.SLIDE.ordinal();
            }

            duration = 250;
        } else {
            brightness = config.getInteger("nobel_brightness", Integer.valueOf(ViewerUtil.getSeekBarMaxValue())).intValue();
            animationType = ReaderSettingsDlg.getAnimationType(ReaderSettingsDlg.getAnimationResId());

            // An unknown text animation falls back to slide, and the chosen value is written back
            // to pageanim.
            if (animationType == PageView$AnimationType.UNKNOWN.ordinal()) {
                animationType = PageView$AnimationType.SLIDE.ordinal();
            }

            config.setInteger("pageanim", animationType);
            duration = config.getInteger("slideanimspeed", context.getResources().getInteger(2131492878));
        }

        // The 0 to 100 seek value becomes a window fraction, so 60 gives 0.6. A result of 0 or
        // below is raised to 0.01, since a window brightness of 0 is fully dark.
        lp.screenBrightness = (brightness / 100.0F);
        if (lp.screenBrightness <= 0.0F) {
            lp.screenBrightness = 0.01F;
        }
        getWindow().setAttributes(lp);

        // ピンチモード
        boolean op = config.getBoolean("oppinch", true);
        pageView.setPinchEnabled(op);

        final PageView$AnimationType animType;
        // Maps the stored ordinal back to the enum; an ordinal that matches none of NONE, CURL or
        // SLIDE becomes UNKNOWN.
        if (animationType == PageView$AnimationType.NONE.ordinal()) {
            animType = PageView$AnimationType.NONE;
        } else if (animationType == PageView$AnimationType.CURL.ordinal()) {
            animType = PageView$AnimationType.CURL;
        } else if (animationType == PageView$AnimationType.SLIDE.ordinal()) {
            animType = PageView$AnimationType.SLIDE;
        } else {
            animType = PageView$AnimationType.UNKNOWN;
        }

        pageView.setAnimationType(animType);

        // Without animation a page switch needs a threshold ratio of 0.05; with curl, slide or
        // unknown animation it needs 0.4.
        float pageSwitchThresholdRatio = (animType == PageView$AnimationType.NONE)
                ? 0.05F
                : 0.4F;
        pageView.setPageSwitchThresholdRatio(pageSwitchThresholdRatio);

        pageView.setSlideAnimationDuration(duration);
    }

    final void updatePageViewDefaultColor()
    {
        Config config = Config.getInstance();
        BookInfo bookInfo = (BookInfo) config.getValue("BookInfo", null);
        if (bookInfo != null)
        {
            // EPUBs and books using default colours get black for fixed layout or PDF and white
            // for text. Other books use the stored colorback with the alpha forced opaque, so
            // 0x00FFFFFF becomes 0xFFFFFFFF.
            if(bookInfo.isEpub() || config.getBoolean("usedefaultcolor", true))
            {
                if(ViewerUtil.isFixedLayoutBook() || ViewerUtil.isPdfBook())
                {
                    pageView.setDefaultColor(Color.BLACK);
                }
                else
                {
                    // テキストであれば背景を白に
                    pageView.setDefaultColor(Color.WHITE);
                }
            }
            else
            {
                pageView.setDefaultColor(((Integer) config.getValue("colorback", Integer.valueOf(Color.WHITE))).intValue() | 0xFF000000);
            }
        }
        else
        {
            Log.e(TAG, "ReaderActivity:updatePageViewDefaultColor() bookInfo is null");
        }
    }

    final void updateSyntheticSpread() {
        // Any non-zero preference value turns the synthetic spread on.
        boolean synthetic = ((Integer) preferenceManager
                .getPreferenceValue(R.string.preference_doublespread_key)).intValue() != 0;
        Config.getInstance().setBoolean("disp_synthetic_spread", synthetic);
    }

    /**
     * 購入ボタンを表示
     */
    final void showPurchaseButton()
    {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);

        if(bookInfo != null)
        {
            purchaseButton = (Button)findViewById(R.id.viewer_navigation_purchase_button);
            purchaseButton.setVisibility(View.VISIBLE);

            MGOnlineContentsListItem purchaseItem = MGPurchaseContentsManager.getOnlineContentsItem(bookInfo.getBookId());
            if(purchaseItem != null)
            {
                // Downloaded with rating string "0" shows the read label, downloaded otherwise
                // shows purchased, and not yet downloaded shows the fixed literal. With no online
                // item the text from the layout stays.
                if(purchaseItem.isDownloadComplete() && purchaseItem.getRatingString().equals("0"))
                {
                    purchaseButton.setText(getString(R.string.button_read));
                }
                else if(purchaseItem.isDownloadComplete())
                {
                    purchaseButton.setText(getString(R.string.button_purchased));
                }
                else
                {
                    //無料
                    purchaseButton.setText("\u514d\u8cbb");
                }
            }

            // The listener captures the BookInfo current at this call.
            purchaseButton.setOnClickListener(new ReaderActivity$23(this, bookInfo));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Built once on first menu creation; onPrepareOptionsMenu uses it without a null check, so
        // the menu must be created first.
        if (menuGenerator == null)
        {
            menuGenerator = new ReaderMenuGenerator(this, isLookInside);
            menuGenerator.setListener(new ReaderActivity$29(this));
        }

        return menuGenerator.createMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the bookmark list; its results without data are ignored, as is every
        // result once finish has run. Otherwise a ReaderActivity$25 worker is started with the
        // intent.
        if (hasFinished || (requestCode == 0 && intent == null)) {
            return;
        }

        new ReaderActivity$25(this, intent).start();
    }

    @Override
    public void onClick(View view) {
        // 未使用
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ジェスチャーの中断
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 1.0f, 1.0f, 0);
        dispatchTouchEvent(ev);

        if (tapAreaIndicator != null) {
            tapAreaIndicator.resize(context);
        }

        // For OMF_ADVANCED content the view type is flipped to its counterpart in the other
        // orientation: portrait double to landscape single, portrait single to landscape double,
        // and back. The flipped value only sets the scroll action and toast; the book's own view
        // type is not changed here.
        if(ViewerUtil.getEpubContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED)
        {
            BookEPUB$OMFPageViewType viewType = getOMFPageViewType();
            if (viewType != null) {
                // 回転後の向きに対応する表示タイプへ切り替える
                switch(viewType) {
                    case PORTRAIT_DOUBLE:
                        viewType = BookEPUB$OMFPageViewType.LANDSCAPE_SINGLE;
                        break;
                    case LANDSCAPE_SINGLE:
                        viewType = BookEPUB$OMFPageViewType.PORTRAIT_DOUBLE;
                        break;
                    case PORTRAIT_SINGLE:
                        viewType = BookEPUB$OMFPageViewType.LANDSCAPE_DOUBLE;
                        break;
                    case LANDSCAPE_DOUBLE:
                        viewType = BookEPUB$OMFPageViewType.PORTRAIT_SINGLE;
                        break;
                    default:
                        Log.e(TAG, "getReverseOMFPageType illegal value");
                        viewType = null;
                        break;
                }
            }
            applyScrollActions(viewType);
        }

        if (pageSwitcherDialog != null) {
            pageSwitcherDialog.onPageModeChanged(newConfig.orientation);
        }

        // Speech in progress is stopped on rotation; readAloudOn stays as it was.
        if (ttsManager != null && ttsManager.isReady() && readAloudOn) {
            stopReadAloud();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903113);
        context = this;
        outOfMemoryDlgHolder = new OutOfMemoryErrorDlgHolder(this);
        final FrameLayout viewerPagePanel = (FrameLayout) findViewById(R.id.viewer_page);
        pageAnimator = (ViewAnimator) findViewById(R.id.viewer_page_animation);
        infoAnimator = (ViewAnimator) findViewById(R.id.viewer_info_animation);

        this.app = (PBApplication) getApplication();
        this.bookmarkDatabase = this.app.getDatabaseManager();
        this.purchaseManager5 = this.app.getPurchaseContentsManager();
        this.fileManager = this.app.getFileManager();
        this.contentsManager = this.app.getPurchaseContentsManager();
        this.downloadServiceManager = this.app.getDownloadServiceManager();
        this.downloadManager = this.app.getDownloadManager();
        this.preferenceManager = PublisPreferenceManager.getInstance();
        this.networkConnection7 = this.app.getNetworkConnection();
        this.syncManager = this.app.getSyncManager();

        final String deviceId = this.app.getDeviceIdString();

        orientationController = new ActivityOrientationController(this);

        Intent intent = getIntent();
        // Streaming and look-inside are fixed for the activity's life once read from the intent.
        isStreaming = intent.getBooleanExtra("IsStreaming", false);
        isLookInside = intent.getBooleanExtra("isLookInside", false);

        isNovelMode = true;
        startIndex = intent.getStringExtra("START_INDEX");
        rawFilePath = intent.getStringExtra("RAW_FILE_FULLPATH");

        this.downloadServiceManager.clearLastPath();

        // 既にセットされているBookInfoが同じ書籍・同じ種別のものであればそれを使い、
        // そうでなければ新たに作成したものを使う。
        Config config = Config.getInstance();
        String bookId = intent.getStringExtra("CONTENT_ID");
        BookInfo bookInfo = null;
        // The existing BookInfo is reused only for the same id and, when a fresh one can be built,
        // the same file mode and category; otherwise the fresh one is taken.
        BookInfo existBookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        BookInfo createBookInfo = BookInfoUtils.createBookInfo(bookId, this.bookmarkDatabase, this.contentsManager);
        if (existBookInfo != null
        && existBookInfo.getBookId().equals(bookId)
        &&
            (createBookInfo == null
            || existBookInfo.getFileMode() == createBookInfo.getFileMode()
            && existBookInfo.getCategory() == createBookInfo.getCategory())
        ){
            bookInfo = existBookInfo;
        } else {
            bookInfo = createBookInfo;
        }
        // A raw file path is used only when the store has no entry for the id, and then it
        // replaces any reused BookInfo.
        if (createBookInfo == null && rawFilePath != null) {
            bookInfo = createLocalBookInfo(bookId, rawFilePath);
        }
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:onCreate bookInfo is null");
            finish();
            return;
        }
        // Store content opens only with its licence key; without one the user is told and the
        // reader closes. Look-inside previews check their own licence below.
        if (rawFilePath == null && !isLookInside
                && this.purchaseManager5.getContentKey(bookInfo.getBookId()) == null) {
            Log.e(TAG, "ReaderActivity:onCreate no licence for " + bookInfo.getBookId());
            handleLicenseError();
            return;
        }

        // ContentPathを初期化しておく
        bookInfo.setFilePath(null);

        config.setValue("BookInfo", bookInfo);

        // A local PDF is read in place; an encrypted store PDF is decrypted into the temporary
        // path, and the book opens only after that.
        if (ViewerUtil.isPdfBook() && rawFilePath != null) {
            applyPageDirection(bookInfo);
            this.pdfTempPath = rawFilePath;
        } else if (ViewerUtil.isPdfBook()) {
            applyPageDirection(bookInfo);
            this.pdfEncPath = MGFileManager.getFilePath(bookInfo.getBookId() + File.separatorChar
                    + bookInfo.getBookId() + ".pdf.enc", false);
            this.pdfTempPath = MGFileManager.resolveFilePath("tmp/" + bookInfo.getBookId() + "_" + context.hashCode() + ".pdf");
            if (ViewerUtil.isPdfBook() && pdfDecryptHandler == null)
            {
                // The decrypt thread runs at priority 5. deleteAllDecryptedContents runs once,
                // before the first startDecrypt.
                HandlerThread thread = new HandlerThread("PdfContentsDecryptThread", 5);
                thread.start();
                pdfDecryptHandler = new ReaderActivity$PdfContentsDecryptHandler(this, thread.getLooper());
                pdfDecryptHandler.deleteAllDecryptedContents();
            }

            // 復号処理を開始
            if(pdfDecryptHandler != null)
            {
                progressDialogManager.show(ProgressDialogManager.Situation.BOOK_CREATION);
                pdfDecryptHandler.startDecrypt();
            }

            // 復号が終わるまではBookを開かない
            notYetLoaded = false;
        }

        contentCheckUtil = new ContentCheckUtil.ContentCheckUtilForViewer(this,
                this.fileManager, this.purchaseManager5, bookInfo.getBookId());

        // ContentCheckUtilにリスナを設定
        contentCheckUtil.setListener(new ReaderActivity$6(this));

        // BookInfoにManagerを配置
        bookInfo.setManagers(this.purchaseManager5, this.fileManager);

        // 復号キーを配置
        bookInfo.setDecodeKey(deviceId);

        BookInfo.FileMode fileMode = bookInfo.getFileMode();

        CustomConfig customConfig;
        // A book flagged for its own config uses its CustomConfig; others share the syscfg entry
        // in Config, created and initialised for this file mode on first use.
        if (bookInfo != null && bookInfo.getDefaultConfig()) {
            customConfig = bookInfo.getCustomConfig();
        } else {
            customConfig = (CustomConfig) config.getValue("syscfg", null);
            if (customConfig == null) {
                customConfig = new CustomConfig();
                customConfig.initialize(this, fileMode);
                config.setValue("syscfg", customConfig);
            }
        }

        // Only EPUB_OMF starts as OMF_STANDARD; every other mode starts as EPUB_STANDARD.
        if (fileMode == BookInfo.FileMode.FILEMODE_EPUB_OMF) {
            config.setInteger("epubcontenttype", BookEPUBIBunko$ContentType.OMF_STANDARD.ordinal());
        } else {
            config.setInteger("epubcontenttype", BookEPUBIBunko$ContentType.EPUB_STANDARD.ordinal());
        }

        this.endFunctionUtils = new EndFunctionUtils(
                this,
                bookInfo.getBookId(),
                this.purchaseManager5,
                this.fileManager,
                ((PBApplication) getApplication()).getDeviceIdString(),
                this.contentCheckUtil
                );

        // テキスト書籍の場合はフォント等の設定を反映する
        if (bookInfo.isTextMode()) {
            // Text fixed layout takes font name and size from preferences, converting the size
            // with FontUnit from the config's unit to the book's unit; other text modes use the
            // CustomConfig values.
            this.preferenceManager.setFileMode(fileMode);
            config.setString("fontname", (fileMode == BookInfo.FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT)
                    ? (String) this.preferenceManager.getDisplayValue(R.string.preference_font_name_key)
                    : customConfig.getFontName()
                    );
            final float fontSizePixel;
            if (bookInfo.getFileMode() == BookInfo.FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT) {
                Integer size = (Integer) preferenceManager.getDisplayValue(R.string.preference_font_size_key);
                fontSizePixel = FontUnit.convert(context.getResources(), customConfig.getFontUnit(),
                        bookInfo.getFontUnit(), size.floatValue());
            } else {
                fontSizePixel = customConfig.getPixelSize(context.getResources(), bookInfo.getFontUnit());
            }
            config.setFloat("fontsize", fontSizePixel);
            final boolean usedefaultcolor = config.getBoolean("usedefaultcolor", true);
            // Stored colours are copied into Config only when default colours are off.
            if (!usedefaultcolor) {
                config.setInteger("colorfore", customConfig.getTextColor());
                config.setInteger("colorback", customConfig.getBackgroundColor());
            }
            // Writing the value back stores 0 when the key is missing, so later reads find it.
            config.setInteger("directionindex", config.getInteger("directionindex", 0));
        }

        // Line spacing is stored under the key "background" and paragraph spacing under
        // "background_index".
        final int background = customConfig.getLineSpacing();
        config.setInteger("background", background);

        final int background_index = customConfig.getParagraphSpacing();
        config.setInteger("background_index", background_index);

        // Background Image
        final String bgfile = customConfig.getCaption();
        config.setString("bgfile", bgfile);

        IntentFilter intentFilter = new IntentFilter();
        final String ACTION_ONCHANGE_OTHER_APP = "com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_ONCHANGE_OTHER_APP";
        final String ACTION_RESTART_RENDERING = "com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_RESTART_RENDERING";

        // The receiver listens for these three actions and is unregistered in onDestroy.
        intentFilter.addAction(ACTION_ONCHANGE_OTHER_APP);
        intentFilter.addAction(ACTION_RESTART_RENDERING);
        intentFilter.addAction("com.talbeza.android.publis_for_android_tongliTextToSpeechManager.ACTION_SPEAK_COMPLETED");

        contentChangeReceiver = new ReaderActivity$7(this);
        registerReceiver(contentChangeReceiver, intentFilter);

        this.pageView = new PublisPageView(this);
        // Read aloud: the texts are extracted on their own thread and spoken by ttsManager.
        HandlerThread speechThread = new HandlerThread("SpeechThread");
        speechThread.start();
        this.speechHandler = new Handler(speechThread.getLooper());
        this.readAloudTextManager = new TextManagerForReadAloud();
        this.readAloudTextManager.pageView = this.pageView;

        // A preview needs a licence. epub_index and index require a non-empty index, which becomes
        // the preview id; epub_last_page requires a page range; any other permission closes the
        // reader.
        if (this.isLookInside) {
            final MGContentsManager$MGLicense license = this.purchaseManager5.loadLicenseForCurrent(bookInfo.getBookId(), MGContentsManager$LoadLicenseSortMode.NONE);
            if (license == null) {
                Log.e(TAG, "ReaderActivity:onCreate license is null");
                handleLicenseError();
                return;
            }
            this.licenseKey = license.key;
            String index = null;
            this.permissionType = ContentPermissionUtil.decidePermissionType2(license);
            switch(permissionType) {
                case epub_index:
                {
                    index = ContentPermissionUtil.getEpubIndex(license);
                    if(index == null || index.length() == 0) {
                        Log.e(TAG, "ReaderActivity:onCreate nothing epub_index in license");
                        finish();
                        return;
                    }
                    break;
                }
                case index:
                {
                    index = ContentPermissionUtil.getIndex(license);
                    if(index == null || index.length() == 0) {
                        Log.e(TAG, "ReaderActivity:onCreate nothing index in license");
                        finish();
                        return;
                    }
                    break;
                }
                case epub_last_page:
                {
                    int[] lastPages = ContentPermissionUtil.getEpubLastPage(license);
                    if(lastPages == null) {
                        Log.e(TAG, "ReaderActivity:onCreate nothing epub_last_page in license");
                        finish();
                        return;
                    }
                    this.lastPageStart = lastPages[0];
                    this.lastPageEnd   = lastPages[1];
                    break;
                }
                default:
                    Log.e(TAG, "ReaderActivity:onCreate nothing permission in license");
                    finish();
                    return;
            }
            if(index != null) {
                this.pageView.setContentsPreviewID(index);
            }
        }

        // Zoom is clamped at 12 times.
        this.pageView.setMaxClampedScale(12.00F);
        this.pageView.setProgressDialogManager(progressDialogManager);

        this.pageView.setHorizontalScrollIndicator(new FadeInFadeOutDrawable(getResources().getDrawable(2130837871)));
        this.pageView.setVerticalScrollIndicator(new FadeInFadeOutDrawable(getResources().getDrawable(2130837872)));
        this.pageView.setScaleListener(new ReaderActivity$8(this));
        this.pageView.setLowResolutionModeListener(new ReaderActivity$9(this));

        viewerPagePanel.addView(this.pageView);

        pageView.setOnPageChangedListener(pageChangedListener);
        pageView.setBadContentListener(badContentListener);

        // FIXEDLAYOUT BOOK設定
        if (ViewerUtil.isFixedLayoutBook() || ViewerUtil.isPdfBook()) {

            // Fixed-layout and PDF pages get a gap between pages: white with a frame colour for
            // OMF_ADVANCED, black with no frame otherwise.
            int interpageSpace = context.getResources().getDimensionPixelSize(2131296307);
            pageView.setInterpageSpace(interpageSpace);

            final int intepageSpaceColor;
            final int scalingFrameColor;
            if (ViewerUtil.getEpubContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED) {
                intepageSpaceColor = Color.WHITE;
                scalingFrameColor = context.getResources().getColor(2131165228);
            } else {
                intepageSpaceColor = Color.BLACK;
                scalingFrameColor = Color.TRANSPARENT;
            }
            pageView.setInterpageSpaceColor(intepageSpaceColor);
            pageView.setScalingFrameColor(scalingFrameColor);
        }

        final Config disp_config = Config.getInstance();
        // Fixed-layout EPUBs hide the title, join adjoining pages and draw no gutter.
        if (fileMode == BookInfo.FileMode.FILEMODE_EPUB_FIXEDLAYOUT
                || fileMode == BookInfo.FileMode.FILEMODE_EPUB_OMF
                || fileMode == BookInfo.FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT
                ) {
            disp_config.setBoolean("disp_title", false);
            disp_config.setBoolean("disp_adjoined", true);
            this.pageView.setGutterIsDrawn(false);
        } else {
            disp_config.setBoolean("disp_title", true);
            disp_config.setBoolean("disp_adjoined", false);
        }

        // A black overlay is added above the page view and starts hidden.
        this.blackView = new View(this);
        this.blackView.setBackgroundColor(Color.BLACK);
        viewerPagePanel.addView(this.blackView);
        blackView.setVisibility(View.INVISIBLE);

        pageView.setGestureDetector(new GestureDetector(this));

        updatePageViewDefaultColor();
        updateSyntheticSpread();

        tapView = new TapView(this);
        viewerPagePanel.addView(tapView);
        pageView.setGestureDetector(new ReaderActivity$10(this, context, this));
        pageView.setAnalysisListener(new ReaderActivity$11(this));

        // When the item's checkBoolean test fails, the download observer is removed and a
        // downloaded message 7 with progress 100 and result 0 is posted in its place.
        if (this.isStreaming) {

            this.loadingProgress = (ProgressBar) findViewById(R.id.indicator_loading);

            this.downloadServiceManager
                    .addObserver(this.downloadObserver = new ReaderActivity$12(this, bookInfo));

            final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(bookInfo.getBookId());
            if (item != null) {
                this.loadingProgress.setProgress(item.getProgress());
                if (this.isLookInside) {
                    this.loadingProgress.setVisibility(View.GONE);
                } else {
                    this.loadingProgress.setVisibility(View.VISIBLE);
                }

                if (!item.checkBoolean(new ReaderActivity$13(this))) {

                    this.downloadServiceManager.deleteObserver(this.downloadObserver);

                    // ダウンロード済みとして通知する
                    final ObserverNotificationInfo$DownloadingInfo info = new ObserverNotificationInfo$DownloadingInfo();
                    info.contentsId = bookInfo.getBookId();
                    info.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED;
                    info.progress = 100;
                    info.result = 0;
                    this.sendDownloadMessage(7, info);
                }
            }

            this.downloadStateObserver = new ReaderActivity$14(this);
            this.purchaseManager5.addObserver(this.downloadStateObserver);
        }

        // While the contents list is being updated, a progress bar shows and two observers wait
        // for the result.
        if (this.purchaseManager5.needsContentsListUpdate()) {
            this.contentsProgress = (ProgressBar) findViewById(R.id.indicator_viewer_loading);

            this.contentsProgress.setVisibility(View.VISIBLE);

            contentsObserver = new ReaderActivity$15(this);
            this.purchaseManager5.addObserver(this.contentsObserver);
            this.contentsStateObserver = new ReaderActivity$16(this);
            this.purchaseManager5.addObserver(this.contentsStateObserver);
        }

        // During a content sync the bookmark list is loaded by the sync observer; otherwise it is
        // loaded now.
        if (this.syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
            this.syncObserver = new ReaderActivity$17(this);
            this.syncManager.addObserver(this.syncObserver, SyncConfig$SyncType.CONTENT);
        } else {
            this.updateBookmarkList();
        }

        // A preview shows its purchase button now, or through licenseObserver once the contents
        // list update ends.
        if (this.isLookInside) {
            if (this.purchaseManager5.needsContentsListUpdate()) {
                licenseObserver = new ReaderActivity$18(this);
                this.purchaseManager5.addObserver(this.licenseObserver);
            } else {
                this.showPurchaseButton();
            }
        }

        settingsObserver = new ReaderActivity$19(this);
        resumeObserver = new ReaderActivity$20(this);

        TextView navigationTitle = (TextView) findViewById(R.id.viewer_navigation_title);
        navigationTitle.setText(bookInfo.getTitle());

        hideControlsRunnable = new ReaderActivity$21(this);

        pageSeekBar = (SeekBar) findViewById(R.id.viewer_navigation_page_bar);
        pageSeekBar.setOnSeekBarChangeListener(new ReaderActivity$22(this));

        pageSeekProgress = (ProgressBar) findViewById(R.id.viewer_navigation_page_progress);

        visiblePage = -1;

        this.applyDisplaySettings();

        // Static dependencies for the bookmark screen; onDestroy resets them to null.
        BookMarkDialog.setDependencies(this.bookmarkDialogInterface, bookInfo, this.purchaseManager5, this.bookmarkDatabase, this.syncManager);
        SettingViewerActivity.setSourceActivity(this);

        this.preferenceManager.addObserver(this.preferenceObserver);
        this.preferenceManager.setBookInfo(bookInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failed save is ignored so the rest of the teardown still runs.
            Config.getInstance().save();
        } catch (Exception e) {
        }

        if (ViewerUtil.isPdfBook() && pdfDecryptHandler != null) {
            pdfDecryptHandler.cancelDecrypt();
            pdfDecryptHandler = null;
        }

        if (this.pageView != null) {
            this.pageView.release();
            this.pageView.setContents(null);
        }

        BookMarkDialog.setDependencies(null, null, null, null, null);
        this.downloadServiceManager.deleteObserver(this.downloadObserver);
        this.purchaseManager5.deleteObserver(this.contentsObserver);

        this.purchaseManager5.deleteObserver(this.licenseObserver);
        this.purchaseManager5.deleteObserver(this.settingsObserver);
        this.purchaseManager5.deleteObserver(this.resumeObserver);
        this.purchaseManager5.deleteObserver(this.downloadStateObserver);
        this.purchaseManager5.deleteObserver(this.contentsStateObserver);
        this.syncManager.removeObserver(this.syncObserver,
                SyncConfig$SyncType.CONTENT);
        SettingViewerActivity.setSourceActivity(null);
        this.preferenceManager.deleteObserver(this.preferenceObserver);
        this.preferenceManager.clearBookInfo();

        if (this.contentChangeReceiver != null) {
            unregisterReceiver(this.contentChangeReceiver);
        }
        this.visiblePage = -1;
        mainHandler.removeCallbacks(hideControlsRunnable);

        // Read aloud
        if (this.speechHandler != null) {
            // The looper is quit before callbacks are removed; after this the speech handler is
            // dropped for good.
            this.speechHandler.getLooper().quit();

            if (this.speechRunnable != null) {
                this.speechHandler.removeCallbacks(this.speechRunnable);
            }

            this.speechRunnable = null;
            this.speechHandler = null;
        }

        if (pdfDecryptHandler != null) {
            pdfDecryptHandler.getLooper().quit();
            pdfDecryptHandler = null;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (pageView.getBook() != null) {
            final Book book = pageView.getBook();
            boolean applied = false;
            // For an EPUB with an OMF view type, a double tap toggles single and double page in
            // the same orientation. The content under the tap is read before switching and passed
            // to setContents so the same spot stays in view.
            if (book instanceof BookEPUB) {
                // OMF書籍の場合は単ページ/見開き表示を切り替える
                BookEPUB epub = (BookEPUB) book;
                BookEPUB$OMFPageViewType pageType = epub.getCurrentPageViewType();
                if (pageType != null) {
                    PointF point = new PointF(e.getX(), e.getY());
                    Serializable position = pageView.getContentAt(point);
                    pageType = BookEPUB$OMFPageViewType.of(pageType.portrait, !pageType.doublePage);
                    epub.setPageViewType(pageType);
                    pageView.setContents(epub, position);
                    pageType = getOMFPageViewType();

                    // PORTRAIT_SINGLE is used for the scroll actions when the book reports no view
                    // type after the switch.
                    applyScrollActions(pageType != null ? pageType : BookEPUB$OMFPageViewType.PORTRAIT_SINGLE);
                    applied = true;
                }
            }

            // pageViewのダブルタップが無効になっているのでここで処理
            if (!applied) {
                // Otherwise, with opdouble enabled, zoom toggles between 1x and 2x around the tap
                // point.
                final boolean op = Config.getInstance().getBoolean("opdouble", true);

                if (op) {
                    if (pageView.getScale() != 1.0f) {
                        pageView.setScale(1.0f);
                    } else {
                        pageView.setScale(2.0f, new PointF(e.getX(), e.getY()));
                    }
                    extendControlsHide();

                }
            }
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // 選択定義無し
        if (!Config.getInstance().getBoolean("oplong", true)) {
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.viewer_page_direct: {
            BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
            pageSwitcherDialog = new PageSwitcherDialog(this, pageView, bookInfo);
            pageSwitcherDialog.show();
            // The listener is set after show, so a dismissal before this line would not reach it.
            pageSwitcherDialog.setOnDismissListener(new ReaderActivity$40(this));
            break;
        }
        case R.id.viewer_bookmark: {
            // 栞一覧
            if (!isPageNoReady()) {
                Toast.makeText(context, getString(2131231289),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            if (Config.getInstance().getValue("BookInfo", null) == null) {
                Log.e(TAG, "ReaderActivity:onOptionsItemSelected bookInfo is null");
                break;
            }

            Intent bookmarkIntent = new Intent();
            bookmarkIntent.setPackage(getPackageName());
            bookmarkIntent.setClass(this, BookMarkDialog.class);
            // Any launch failure listed below goes to recoverFromOutOfMemory, which closes the
            // reader if it is not paused.
            try {
                startActivityForResult(bookmarkIntent, 0);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            } catch (NullPointerException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            } catch (InflateException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            }
            // Cleared so the coming onPause keeps the book open while the bookmark list is on top.
            needsForcePause = false;
            break;
        }
        case R.id.viewer_rotate:
        {
            // 画面回転
            orientationController.applyOrientation();
            break;
        }

        case R.id.viewer_setting: {
            if (!isPageNoReady()) {
                Toast.makeText(context, getString(2131231289),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // 設定
            final BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
            if (bookInfo == null) {
                Log.e(TAG, "ReaderActivity:onOptionsItemSelected bookInfo is null");
                break;
            }

            final Intent settingIntent = new Intent();
            settingIntent.setClass(this, SettingViewerActivity.class);

            // 書籍の種類に応じて設定項目を切り替える
            final BookInfo.FileMode bookKind = bookInfo.getFileMode();
            // The settings screen gets a preference set matching the book kind: reflowable EPUB,
            // OMF_ADVANCED, other fixed layout, PDF, or everything else.
            if (bookKind == BookInfo.FileMode.FILEMODE_EPUB
                    || bookKind == BookInfo.FileMode.FILEMODE_EPUB_EACH_ENC) {
                settingIntent.putExtra("data", 2131034118);
            } else if (bookKind == BookInfo.FileMode.FILEMODE_EPUB_FIXEDLAYOUT
                    || bookKind == BookInfo.FileMode.FILEMODE_EPUB_OMF
                    || bookKind == BookInfo.FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT) {
                if (ViewerUtil.getEpubContentType() == BookEPUBIBunko$ContentType.OMF_ADVANCED) {
                    settingIntent.putExtra("data", 2131034119);
                } else {
                    settingIntent.putExtra("data", 2131034117);
                }
            } else if (ViewerUtil.isPdfBook()) {
                settingIntent.putExtra("data", 2131034120);
            } else {
                settingIntent.putExtra("data", 2131034121);
            }

            settingIntent.putExtra("asDialog", true);

            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try {
                startActivity(settingIntent);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            } catch (NullPointerException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            } catch (InflateException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
                break;
            }

            needsForcePause = false;
            extendControlsHide();
            break;
        }
        case R.id.viewer_tocChapter:
        case R.id.viewer_tocIndex: {
            // 目次
            if (!isPageNoReady()) {
                Toast.makeText(context, getString(2131231289),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
            if (bookInfo == null) {
                Log.e(TAG, "ReaderActivity:onOptionsItemSelected bookInfo is null");
                break;
            }

            ReaderActivity$30 listener = new ReaderActivity$30(this, bookInfo);
            IndexDialog indexDlg = new IndexDialog(context, bookInfo, listener, this.syncManager);
            indexDlg.setAdoptionListener(new ReaderActivity$31(this));
            try {
                indexDlg.show();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
            } catch (NullPointerException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
            } catch (InflateException e) {
                e.printStackTrace();
                recoverFromOutOfMemory();
            }
            break;
        }
        case R.id.viewer_readAloud:
        {
            if(this.ttsManager != null && this.ttsManager.isReady())
            {
                // Nothing happens while TTS is not ready. Turning on starts an unforced render and
                // holds the screen awake; turning off stops speech and releases the lock.
                this.readAloudOn = !this.readAloudOn;
                if (this.readAloudOn) {
                    this.scheduleRender(false);
                    acquireWakeLock();
                } else {
                    this.stopReadAloud();
                    releaseWakeLock();
                }
            }
            break;
        }
        case R.id.viewer_twitter:
        {
            TwitterStarter.startTwitter(context);

            needsForcePause = false;
            extendControlsHide();

            break;
        }
        default: // 何もしない
            break;
        }

        // Every item returns false, including those handled above.
        return false;
    }

    @Override
    protected void onPause() {
        // The hint is removed before super.onPause; onPageDisplayed creates a new one on the next
        // display.
        if (this.tapAreaIndicator != null) {
            this.tapAreaIndicator.hideAndRemove();
            this.tapAreaIndicator = null;
        }
        super.onPause();

        Log.i(TAG, "ReaderActivity.onPause()");
        isPaused = true;

        // A finishing activity forces onForcePause even when a menu action cleared the flag.
        if (isFinishing())
        {
            needsForcePause = true;
        }

        requestHideNavigation();

        if (tapThread != null) {
            tapThread.cancel();
            tapThread = null;
        }

        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:onCreate bookInfo is null");
            finish();
            return;
        }

        // 壊れたブックマークの修復
        if (!syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
            if (!isPageNoReady()) {
                Log.w(TAG, "ReaderActivity:requestRepairBrokenBookmark() is analyzing");
            } else {
                BookInfo bookInfo2 = (BookInfo) Config.getInstance().getValue("BookInfo", null);
                if (bookInfo2 == null) {
                    Log.e(TAG, "ReaderActivity:requestRepairBrokenBookmark() bookInfo is null");
                } else {
                    ArrayList<BookMarkListItem> bookmarks = bookInfo2.getBookmarks();
                    if (bookmarks.size() != 0) {
                        boolean isValidContents = true;
                        for (BookMarkListItem bookmarkItem : bookmarks) {
                            if (isBrokenBookmark(bookmarkItem)) {
                                isValidContents = false;
                            }
                        }
                        if (!isValidContents) {
                            ArrayList<BookMarkListItem> deleteBookMarks = new ArrayList<BookMarkListItem>();
                            Iterator<BookMarkListItem> it = bookmarks.iterator();
                            while (it.hasNext()) {
                                BookMarkListItem bookmarkItem = it.next();

                                if (isBrokenBookmark(bookmarkItem)) {
                                    boolean isLoaded = pageView.getBook() != null;
                                    if (isLoaded) {
                                        // ブックマークの位置からページを求め、進捗を再設定する
                                        PageNoManager pageNoManager = pageView.getPageNoManager();
                                        Book book = pageView.getBook();
                                        int targetPageNo = 0;
                                        int repairedBookmarkProgress;
                                        if (book instanceof BookAozora) {
                                            // Aozora bookmarks with a negative position, line or
                                            // character are removed; others are relocated through
                                            // findPageByLocation.
                                            if (bookmarkItem.getPosition() < 0 || bookmarkItem.getLineNo() < 0 || bookmarkItem.getCharNo() < 0) {
                                                // ブックマークpos取得失敗
                                                isLoaded = false;
                                            } else {
                                                targetPageNo = ((RendererAozora) ((BookAozora) book).renderer).findPageByLocation(bookmarkItem.getPosition(), bookmarkItem.getLineNo(), bookmarkItem.getCharNo());
                                            }
                                        } else if (book instanceof BookEPUBIBunko) {
                                            targetPageNo = pageView.getPageNumOf(bookmarkItem.getPositionText());
                                        } else {
                                            Log.e(TAG, "ReaderActivity:tryRepairBookmarkPagePos() does not support file mode");
                                            isLoaded = false;
                                        }

                                        if (isLoaded) {
                                            // The repaired progress comes from calcPageProgress,
                                            // so it always lies in 0 to 100 and the entry is kept.
                                            repairedBookmarkProgress = calcPageProgress(targetPageNo, pageNoManager);
                                            if (repairedBookmarkProgress < -1) {
                                                isLoaded = false;
                                            } else {
                                                bookmarkItem.setProgress(repairedBookmarkProgress);
                                            }
                                        }
                                    }

                                    if (!isLoaded) {
                                        deleteBookMarks.add(bookmarkItem);
                                        it.remove();
                                    }
                                }
                            }

                            bookInfo2.setBookmarks(bookmarks);
                        }
                    }
                }
            }
        }

        // When saving fails because no PageNoManager exists yet, both the force pause and the
        // Config save are skipped.
        if (saveResumePosition(bookInfo)) {
            if (needsForcePause) {
                boolean paused = onForcePause();
                // A finishing activity also empties and releases the page view, then asks for
                // garbage collection.
                if (isFinishing()) {
                    this.pageView.setContents(null);
                    pageView.release();
                    System.gc();
                }
                // onForcePause returns false only when BookInfo is missing, after it has already
                // called finish, so the Config save is skipped.
                if (!paused) {
                    return;
                }
            }

            try {
                Config.getInstance().save();
            } catch (Exception e) {
            }
        }
    }

    private final PageView$OnPageChangedListener pageChangedListener = new ReaderActivity$38(this);

    final PageView$BadContentListener badContentListener = new ReaderActivity$39(this);

    private final BookMarkDialog.BookMarkDialogInterface bookmarkDialogInterface = new ReaderActivity$41(this);

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // メニューのグレーアウト処理
        return menuGenerator.prepareMenu(menu) && menuGenerator.updateOrientationItem(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, "ReaderActivity.onResume()");

        if (hasFinished) {
            return;
        }

        isPaused = false;
        needsForcePause = true;

        // Anything but an OK storage update closes the reader before the book is touched.
        if (fileManager.updateStorage(false) != MGFileManager$StorageUpdateResult.OK) {
            finish();
            return;
        }

        isResumed = true;

        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:onResume bookInfo is null");
            finish();
            return;
        }

        // While a purchase dialog is processing, onResume stops here without reopening the book.
        if (this.contentBuyDialog != null) {
            ContentBuyDlg.reloadState();
            if (this.contentBuyDialog.isProcessing()) {
                return;
            }
        }

        if (this.contentBuyDialogAlt != null) {
            ContentBuyDlg.reloadState();
            if (this.contentBuyDialogAlt.isProcessing()) {
                return;
            }
        }

        // A false result means the status check failed or the book could not be opened.
        if (!onForceResume()) {
            return;
        }
        if (endFunction != null) {
            endFunction.onResume2();
        }
        if (endFunctionEnquete != null) {
            endFunctionEnquete.resume();
        }
        // The start index from the intent is applied on the first successful resume only, then
        // cleared.
        if (startIndex != null && startIndex.length() != 0) {
            pageView.moveTo(startIndex);
        }

        startIndex = null;
        // For store content the end function is checked now, or through resumeObserver once the
        // contents list update ends.
        if (!this.isLookInside && !this.endFunctionUtils.isFinished()) {
            if (this.purchaseManager5.needsContentsListUpdate()) {
                this.purchaseManager5.addObserver(this.resumeObserver);
            } else {
                checkEndFunction();
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only two-finger moves reach extendControlsHide; one-finger scrolls do not.
        if (e2.getAction() == MotionEvent.ACTION_MOVE && e2.getPointerCount() >= 2) {
            extendControlsHide();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        return;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent me) {
        if (this.isPaused) {
            return true;
        }

        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:onSingleTapConfirmed() bookInfo is null");
            return false;
        }

        // A new tap cancels the previous worker before the next one starts.
        if (this.tapThread != null) {
            tapThread.cancel();
        }
        this.tapThread = new ReaderActivity$28(this, me, bookInfo);

        tapThread.start();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasFinished) {
            return;
        }
        isStopped = false;
        if (this.pageView != null) {
            this.pageView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(pageView != null) {
            this.pageView.suspend();
        }
        isStopped = true;
        stopReadAloud();
        readAloudOn = false;
        releaseWakeLock();
    }

    volatile boolean isStreaming = false;
    volatile boolean isLookInside = false;
    /** 読み込み中ダイアログの文言切り替えに使用するフラグ */
    boolean isNovelMode = false;
    /** Bookを開き直す必要があるかどうかを示すフラグ */
    private boolean contentPending = true;
    /** 読み込みがタイムアウトしたかどうかを示すフラグ */
    boolean loadingTimedOut = false;

    /**
     * ダウンロード状況を監視するObserver
     */
    private Observer downloadObserver;

    private Observer contentsObserver;

    /**
     * ライセンスの取得結果を判定するためのObserver
     */
    private Observer licenseObserver;

    Observer settingsObserver;

    private Observer resumeObserver;

    private Observer downloadStateObserver;

    private Observer contentsStateObserver;

    /**
     * コンテンツ同期の完了を監視するObserver
     */
    private Observer syncObserver;

    private BroadcastReceiver contentChangeReceiver;

    final ProgressDialogManager progressDialogManager = new ReaderActivity$2(this);

    private final OCFPublisFileSystemContainer$NotifyDownloadTargetInterface downloadNotifyTarget = new ReaderActivity$3(this);

    final ArrayList<String> pendingBookmarks = new ArrayList<>();

    final DownloadErrDialogUtils downloadErrDialogUtils = new DownloadErrDialogUtils();

    ExecutorService executorService = null;

    public final boolean isPortraitLayout() {
        // Height at least width counts as portrait, so a square view is portrait; before the page
        // view exists, portrait is reported.
        return (pageView != null) ? pageView.getHeight() >= pageView.getWidth() : true;
    }

    public final void updatePageSeekBar()
    {
        int visiblePage = pageView.getCurrentPageNum();

        if (pageSeekBar != null) {
            PageNoManager pageNoManager = pageView.getPageNoManager();
            if (isPageNoReady())
            {
                pageSeekProgress.setVisibility(View.GONE);
                pageSeekBar.setEnabled(true);
                // The bar's maximum is pageCount - 1, and never below 0.
                pageSeekBar.setMax(Math.max(0, pageNoManager.getPageCount() - 1));
                int progress = 0;
                PageNoManager pageNoManager2 = pageView.getPageNoManager();
                if (pageNoManager2 != null) {
                    // With 10 pages starting at page 1, page 3 gives index 2; right-to-left it
                    // becomes 9 - 2 = 7, so the thumb runs from the right end.
                    int nextPageIndex = visiblePage - pageNoManager2.getFirstPageNo();
                    progress = isRightToLeft() ? (pageSeekBar.getMax() - nextPageIndex)
                            : nextPageIndex;
                }
                pageSeekBar.setProgress(progress);

                showPageNoPopup(visiblePage);
            } else {
                // In the not-ready state the spinner is shown and the bar disabled only once; the
                // visibility check stops the popup being rebuilt on every call.
                if (pageSeekProgress.getVisibility() != View.VISIBLE) {
                    pageSeekProgress.setVisibility(View.VISIBLE);
                    pageSeekBar.setMax(0);
                    pageSeekBar.setEnabled(false);

                    try {
                        pageNoPopup = ViewMenuUtils.buildPageNumberThumb(context, -1, -1, pageSeekBar,
                                pageNoPopup);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        recoverFromOutOfMemory();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        recoverFromOutOfMemory();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        recoverFromOutOfMemory();
                    } catch (InflateException e) {
                        e.printStackTrace();
                        recoverFromOutOfMemory();
                    }
                }
            }
        }
    }

    void showPageNoPopup(int currentPage) {
        PageNoManager pageNoManager = pageView.getPageNoManager();
        // Turns the internal page into a 1-based number; updatePageSeekBar has checked
        // isPageNoReady first, so the manager is present there.
        int pageNumber = currentPage - pageNoManager.getFirstPageNo() + 1;
        int totalPage = pageNoManager.getPageCount();
        totalPage = Math.max(0, totalPage);

        try {
            pageNoPopup = ViewMenuUtils.buildPageNumberThumb(context, pageNumber, totalPage, pageSeekBar,
                    pageNoPopup);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (InflateException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        }
    }

    /**
     * 現在の表示位置からブックマーク情報を作成する。
     * @return ブックマーク情報。BookInfoが無い場合はnull
     */
    public final BookMarkListItem getBookmarkInfo() {
        BookMarkListItem item = new BookMarkListItem();
        PageNoManager pageNoManager = pageView.getPageNoManager();
        int currentPage = pageView.getCurrentPageNum();
        pageView.getBook();
        Serializable position = pageView.getCurrentContent();
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:getBookmarkInfo bookInfo is null");
            return null;
        }

        BookInfo.FileMode fileMode = bookInfo.getFileMode();
        // PDF stores the 1-based page as position; EPUB stores the content position as text;
        // Aozora and plain text store the renderer's location triple when the page is above 0. Any
        // other case leaves the id and position unset.
        if (fileMode != BookInfo.FileMode.FILEMODE_AOZORA && fileMode != BookInfo.FileMode.FILEMODE_MOJIMONO) {
            if (ViewerUtil.isPdfBook()) {
                item.setBookId(bookInfo.getBookId());
                item.setPosition(currentPage - pageNoManager.getFirstPageNo() + 1);
                item.setLineNo(-1);
                item.setCharNo(-1);
                item.setPositionText("");
            } else if (bookInfo.isEpub() && position != null) {
                item.setBookId(bookInfo.getBookId());
                item.setPosition(-1);
                item.setLineNo(-1);
                item.setCharNo(-1);
                item.setPositionText(position.toString());
            }
        } else if (currentPage > 0) {
            int[] positions = (int[]) ((RendererAozora) ((BookAozora) pageView.getBook()).renderer).getLocation(currentPage);
            item.setBookId(bookInfo.getBookId());
            item.setPosition(positions[0]);
            item.setLineNo(positions[1]);
            item.setCharNo(positions[2]);
            item.setPositionText("");
        }

        if (isPageNoReady()) {
            // Reflowable novels store a 0 to 100 percentage; fixed layout and comics store the
            // 1-based page; -1 marks page numbers not ready, which onPause later repairs.
            if (!bookInfo.isFixedLayout() && bookInfo.getCategory() == BookInfo.Category.NOVEL) {
                item.setProgress(calcPageProgress(currentPage, pageNoManager));
            } else {
                item.setProgress(currentPage - pageNoManager.getFirstPageNo() + 1);
            }
        } else {
            item.setProgress(-1);
        }
        item.setDate(Long.valueOf(new Date().getTime()));
        ViewerUtil.applyBookmarkInfo(item);
        return item;
    }

    /**
     * 起動中の書籍情報(BookInfo)でBookを開く。
     */
    private boolean openBook(BookInfo bookInfo)
    {
        // A PDF opens its decrypted temporary file and a local book its raw path; other books keep
        // the path set earlier.
        if (ViewerUtil.isPdfBook()) {
            // PDF書籍は復号した一時ファイルを開く
            bookInfo.setFilePath(this.pdfTempPath);
        } else if (this.rawFilePath != null) {
            bookInfo.setFilePath(this.rawFilePath);
        }

        Book book = bookInfo.openBook(this);

        // A book that fails to open closes the reader.
        if (book == null) {
            finish();
            return false;
        }

        MGDatabaseManager$ResumePageData resumePageData = ViewerUtil.loadResumePageData(bookmarkDatabase,
                isLookInside, bookInfo.getBookId());

        // The saved page reference becomes the EPUB's starting extra, and a stored layout cache is
        // decoded before rendering.
        if (bookInfo.isEpub()) {
            bookInfo.setExtra((Serializable) resumePageData.getPageRef());
            String content = bookInfo.getContent();
            if (content != null) {
                ((BookEPUB) book).decodeCache(content);
            }

            // Fixed-layout and per-file-encrypted EPUBs get download and content-check listeners
            // on their container, a loading image, the network observer and a single-thread
            // executor for getContentsByHttpGet.
            if (ViewerUtil.isFixedLayoutBook()
                    || bookInfo.getFileMode() == BookInfo.FileMode.FILEMODE_EPUB_EACH_ENC) {
                OCFPublisFileSystemContainer container = (OCFPublisFileSystemContainer) bookInfo.getContainer();
                if (container != null) {
                    container.setDownloadTargetListener(this.downloadNotifyTarget);
                    container.setContentCheckUtil(this.contentCheckUtil);
                }
                pageView.setLoadingImage(context.getResources().getDrawable(2130837658));
                pageView.setLoadingImageBackgroundColor(context.getResources().getColor(2131165227));

                ((BookEPUB) book).prepareRendering();

                this.networkConnection7
                        .addObserver(this.networkObserver3);

                this.executorService = Executors.newSingleThreadExecutor(new ReaderActivity$24(this));
            }
        } else if (ViewerUtil.isPdfBook()) {
            // A PDF resume page is used only when one was saved (-1: none); otherwise the book
            // opens at its first page.
            if (resumePageData.getEx1() > 0) {
                bookInfo.setExtra(Integer.valueOf(resumePageData.getEx1()));
            }
        } else {
            // The Aozora triple is used when position is 0 or more and either line is 0 or more or
            // character above 0: (3, -1, 5) is accepted, (3, -1, 0) is not.
            if ((resumePageData.getEx1() >= 0)
                    && (resumePageData.getEx2() >= 0 || resumePageData.getEx3() > 0)) {
                bookInfo.setExtra(new int[] { resumePageData.getEx1(),
                        resumePageData.getEx2(), resumePageData.getEx3() });
            }
        }

        this.contentsManager.setLastOpenDate(bookInfo.getBookId(), new Date());

        // Preview EPUBs limited by page get a page count of lastPageEnd - lastPageStart + 1.
        if (this.isLookInside && bookInfo.isEpub()) {
            switch (permissionType) {
                case epub_last_page:
                case page: {
                    ((BookEPUB) book)
                            .setPageCount(lastPageEnd - lastPageStart + 1);
                    break;
                }
                default:
                    break;
            }
        }

        // Contents are set only while contentPending and notYetLoaded; clearing contentPending
        // stops a second call without a pause from replacing the book.
        if (contentPending && notYetLoaded) {
            pageView.setContents(book, bookInfo.getExtra());
            contentPending = false;
        }

        releaseWakeLock();

        // Passing false applies the PDF spread without sending message 10.
        applyPdfSettings(false);
        return true;
    }

    private boolean onForceResume()
    {
        // Already resumed: true is returned with no work, so repeated onResume calls are cheap.
        if (!needsForceResume) {
            return true;
        }

        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:onForceResume() bookInfo is null");
            finish();
            return false;
        }

        int status = checkStatus(bookInfo);

        // Status 0 and -1 go on; anything else goes to the bad content listener and stops the
        // resume.
        if((status != 0) && (status != -1))
        {
            badContentListener.onBadContent();
            return false;
        }

        bookInfo.prepareFilePath();

        pageView.resume();

        needsForceResume = false;
        activityActive = true;

        // onForcePause drops ttsManager, so it is fetched and initialised again here.
        if (ttsManager == null) {
            ttsManager = TextToSpeechManager.getInstance();
            ttsManager.init(this);
        }
        needsForcePause = true;

        if (!imageDecoderActive && !hasFinished) {
            ImageDecoder.initLib();
            imageDecoderActive = true;
        }

        // An encrypted PDF still being decrypted is not opened here; openDecryptedPdf opens it
        // later.
        if (!notYetLoaded && ViewerUtil.isPdfBook()) {
            return true;
        }
        return openBook(bookInfo);
    }

    private boolean onForcePause() {
        if (!needsForcePause) {
            return true;
        }

        // Message 19, sent by onPageDisplayed, is removed so it does not fire after the book is
        // closed.
        uiHandler.removeMessages(19);

        // Read aloud
        if (this.ttsManager != null) {
            stopReadAloud();
            this.ttsManager = null;
            this.readAloudOn = false;
            releaseWakeLock();
        }

        if (pauseReceiver != null) {
            unregisterReceiver(pauseReceiver);
            pauseReceiver = null;
        }

        // shutdownNow interrupts a running fetch and drops queued ones; pending bookmarks are
        // cleared under their own lock.
        if (this.executorService != null) {
            this.executorService.shutdownNow();
            this.executorService = null;
        }
        synchronized (this.pendingBookmarks) {
            this.pendingBookmarks.clear();
        }

        this.networkConnection7.deleteObserver(this.networkObserver3);

        Book book = this.pageView.getBook();

        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:onForcePause() bookInfo is null");
            finish();
            return false;
        }

        this.isResumed = false;

        this.pageView.pause();

        bookInfo.resetFilePath();

        // Closing marks contentPending so the next openBook sets contents again; if close throws
        // IOException, contentPending stays as it was and the view keeps the book.
        if (book != null) {
            try {
                book.close();
                contentPending = true;
                pageView.setContents(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        releaseImageDecoder();

        // When finishing, BookInfo's initialize is called and any dialog dismissed; a preview
        // whose item matches status mask 24 also has its download cancelled.
        if (this.isFinishing()) {
            BookInfo.initialize();
            dismissLoadingDialog();

            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(bookInfo
                    .getBookId());

            if (this.isLookInside && item != null
                    && item.matchesStatusMask(24)) {
                this.downloadManager.cancelDownloading(bookInfo.getBookId());
            }
        }

        this.activityActive = false;

        // Flags are flipped only at the end, so an early return for a missing BookInfo leaves the
        // next resume skipping its work.
        needsForcePause = false;
        needsForceResume = true;

        try {
            Config.getInstance().save();
        } catch (Exception e) {
        }
        return true;
    }

    final void recoverFromOutOfMemory() {
        // Asks other components in the package to dismiss the loading dialog and close, then sets
        // auth pending. finish is called only when not paused.
        System.gc();

        Intent intent = new Intent(ACTION_DISMISS_LOADING_DIALOG);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        Intent closeIntent = new Intent(ACTION_CLOSE_ACTIVITY);
        closeIntent.setPackage(getPackageName());
        sendBroadcast(closeIntent);

        ((PBApplication) getApplication()).enableAuthPending();

        if (!isPaused) {
            finish();
        }
    }

    @Override
    public final void onOutOfMemory() {
        // Handled on the UI thread, as the error may be reported from another thread.
        runOnUiThread(new ReaderActivity$34(this));
    }

    public final void sendDownloadMessage(int what, ObserverNotificationInfo$DownloadingInfo info) {
        // A Handler matches obj by reference, so only the same info object already queued under
        // the same what is skipped.
        if (!uiHandler.hasMessages(what, info)) {
            Message msg = Message.obtain(uiHandler, what, info);
            uiHandler.sendMessage(msg);
        }
    }

    final void releaseImageDecoder() {
        if (imageDecoderActive) {
            ImageDecoder.releaseLib();
            imageDecoderActive = false;
        }
    }

    /**
     * 設定の変更を監視するObserver
     */
    private final Observer preferenceObserver = new ReaderActivity$33(this);

    final void checkEndFunction() {
        // endFunctionPreparing is set before the preparation starts, so its callback can see it.
        endFunctionPreparing = true;
        this.endFunctionUtils.prepareNextContent(new ReaderActivity$37(this));
    }

    final EndFunction$RequestInterface endFunctionRequest = new ReaderActivity$36(this);

    final ContentBuyDlg.RequestInterface contentBuyRequest = new ReaderActivity$35(this);

    final BookEPUB$OMFPageViewType getOMFPageViewType() {
        final Book currBook = this.pageView.getBook();
        // Only EPUB books have a view type; every other book, or none, gives null.
        return currBook instanceof BookEPUB ? ((BookEPUB) currBook).getPageViewType()
                : null;
    }

    public static final IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_LOADING_DIALOG);
        filter.addAction(ACTION_DISMISS_LOADING_DIALOG);
        filter.addAction(ACTION_CLOSE_ACTIVITY);
        filter.addAction(ACTION_DETECT_EMPTY_SPACE);
        filter.addAction(ACTION_DETECT_BAD_CONTENT);
        filter.addAction(ACTION_DETECT_NO_SUCH_FILE);
        filter.addAction(ACTION_DETECT_UNCERTAIN_ERROR);
        filter.addAction("android.intent.action.SCREEN_ON");
        return filter;
    }

    final void dismissLoadingDialog() {
        // The activity's own dialog is dismissed and dropped, the zoom reset to 1x, and
        // isNovelMode cleared once a book is loaded, so a later dialog shows the other text.
        // Without its own dialog, the dismissal is broadcast inside the package instead.
        if (this.dialogManager != null) {
            this.dialogManager.dismissProgress();
            this.dialogManager = null;

            if (this.pageView.getScale() != 1.0f) {
                this.pageView.setScale(1.0f);
            }

            if (isBookLoaded()) {
                isNovelMode = false;
            }
        } else {
            Intent intent = new Intent(ACTION_DISMISS_LOADING_DIALOG);
            intent.setPackage(getPackageName());

            this.sendBroadcast(intent);
        }
    }

    /**
     * コンテンツファイルを準備する。
     * @return 0:成功、-4:準備失敗、-50:空き容量不足、-51:その他のI/Oエラー
     */
    private int checkContentFile(String path) {
        boolean prepared;
        int result;
        try {
            // saveOrLoadEncrypted returning false gives -4; an IOException gives -50 when the
            // device is out of space and -51 otherwise. In every failure the path is deleted
            // recursively.
            prepared = fileManager.saveOrLoadEncrypted(path, true);
            result = 0;
        } catch (IOException e) {
            if (e instanceof MDUtils.NoSpaceLeftOnDeviceException) {
                result = -50;
            } else {
                result = -51;
            }
            prepared = false;
        }
        if (!prepared) {
            MGFileManager.deleteRecursively(path);
            if (result == 0) {
                result = -4;
            }
        }
        return result;
    }

    static boolean isNoError(int result) {
        return result == 0;
    }

    static ObserverNotificationInfo$DownloadingInfo createDownloadingInfo(String contentId, String filePath,
            ObserverNotificationInfo$DownloadingInfo$NotifyType notifyType) {
        ObserverNotificationInfo$DownloadingInfo info = new ObserverNotificationInfo$DownloadingInfo();
        info.contentsId = contentId;
        info.fileName = filePath;
        // Progress is fixed at 100 and the result is left at its default.
        info.progress = 100;
        info.notifyType = notifyType;
        return info;
    }

    /**
     * 読み上げ中のページを読み終えたときの処理。
     */
    final void onReadAloudPageFinished() {
        // While readAloudPageReady is false a call only sets it. Once true, each call moves one
        // page forward with the current animation setting, or, when keepOpen is set, switches
        // read-aloud off and releases the wake lock.
        if (readAloudPageReady) {
            if (keepOpen) {
                readAloudOn = false;
                releaseWakeLock();
            } else {
                pageView.moveForward(isCurlOrSlideAnimation());
                needsPageRefresh = true;
            }
        } else {
            readAloudPageReady = true;
        }
    }

    final void clearLinkHighlight() {
        Paint paint = pageView.getHighlightPaint();
        // Only an outline highlight is cleared; the filled one from openLinkWithHighlight stays
        // until the link opens.
        if (paint != null && paint.getStyle() != Paint.Style.FILL_AND_STROKE) {
            pageView.clearHighlight();
        }
    }

    final void clearHighlight() {
        pageView.clearHighlight();
    }

    /**
     * ページバーの値からページ番号を求める。
     */
    final int getPageNoFromProgress(int progress) {
        PageNoManager pageNoManager = pageView.getPageNoManager();
        if (pageNoManager == null) {
            return Integer.MIN_VALUE;
        }
        // Inverse of updatePageSeekBar: max 9 and progress 7 right-to-left give offset 2, so first
        // page 1 yields page 3. Integer.MIN_VALUE is returned when no manager exists.
        int offset = isRightToLeft() ? pageSeekBar.getMax() - progress : progress;
        return pageNoManager.getFirstPageNo() + offset;
    }

    final void hideNavigationIfShown() {
        // Both animators advance together so the page and info panels stay in step, then the seek
        // bar is refreshed.
        if (isInfoPageShown()) {
            pageAnimator.showNext();
            infoAnimator.showNext();
            updatePageSeekBar();
        }
    }

    final void highlightLinkAt(float x, float y) {
        Paint paint = pageView.getHighlightPaint();
        // The existing paint is reused when there is one, set to a 3-pixel outline.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(context.getResources().getColor(2131165193));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0F);
        pageView.setHighlightPaint(paint);
        pageView.highlightAt(x, y);
    }

    final void onPreferenceChanged(int type, boolean value) {
        // Type 2 reapplies display settings, type 1 reloads the page view with the given flag, and
        // other types are ignored.
        if (type == 2) {
            applyDisplaySettings();
        } else if (type == 1) {
            pageView.reload(value);
        }
    }

    final void notifyChangeDownloadState(ObserverNotificationInfo$DownloadingInfo info) {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:notifyChangeDownloadState() bookInfo is null");
            return;
        }

        OCFPublisFileSystemContainer$DownloadNotifyType notifyType;
        // Mapping: a finished file is FINISH_DOWNLOAD; downloaded with result -11 is
        // FAIL_CHANGE_REQUEST, any other non-zero result DISCONNECT, 0 nothing; a started file is
        // CONNECTED. isConnected follows the same cases.
        if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
            notifyType = OCFPublisFileSystemContainer$DownloadNotifyType.FINISH_DOWNLOAD;
        } else if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
            if (info.result == -11) {
                isConnected = true;
                notifyType = OCFPublisFileSystemContainer$DownloadNotifyType.FAIL_CHANGE_REQUEST;
            } else if (info.result != 0) {
                isConnected = false;
                notifyType = OCFPublisFileSystemContainer$DownloadNotifyType.DISCONNECT;
            } else {
                isConnected = true;
                notifyType = null;
            }
        } else if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE) {
            isConnected = true;
            notifyType = OCFPublisFileSystemContainer$DownloadNotifyType.CONNECTED;
        } else {
            notifyType = null;
        }

        if (notifyType == null) {
            return;
        }

        OCFPublisFileSystemContainer container = (OCFPublisFileSystemContainer) bookInfo.getContainer();
        // Without a container only a redraw is requested.
        if (container == null) {
            requestRedraw();
            return;
        }

        if (container.onDownloadNotify(notifyType, info.fileName)) {
            Book book = pageView.getBook();
            if (book != null) {
                // 暗号化ファイルの拡張子を除いたパスで通知する
                String path = info.fileName.endsWith(".enc")
                        ? info.fileName.substring(0, info.fileName.length() - 4) : info.fileName;
                ((BookEPUB) book).notifyRenderable(path);
            }
        }
        // On result -7 the root file is reloaded, and content is requested only when that file is
        // not yet on disk under the book's folder.
        if (info.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                && info.result == -7) {
            String bookId = bookInfo.getBookId();
            String pendingPath = container.loadRootFiles();
            if (pendingPath != null) {
                if (!MGFileManager.fileExists(bookId + File.separatorChar + pendingPath)) {
                    requestShowContent(pendingPath);
                }
            }
        }
    }

    final void moveToBookmark(BookMarkListItem item) {
        new ReaderActivity$32(this, item).start();
    }

    final void getContentsByHttpGet(String path) {
        // The executor exists only between openBook for fixed-layout or per-file-encrypted EPUBs
        // and onForcePause; at other times the request is logged and dropped.
        if (executorService == null) {
            Log.e(TAG, "ReaderActivity:getContentsByHttpGet() mExecutorService is null");
        } else {
            executorService.execute(new ReaderActivity$5(this, path));
        }
    }

    final void restartViewer(String contentId, Bundle extras) {
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentId);
        // The reader closes even when no online item is found and no new viewer starts.
        if (item != null) {
            ViewerStarter.startViewer(this, item, extras, bookmarkDatabase, purchaseManager5);
        }
        finish();
    }

    final void notifyDownloadStartFile(String contentId, String filePath) {
        sendDownloadMessage(12, createDownloadingInfo(contentId, filePath,
                ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE));
    }

    final void notifyDownloadFinishFile(String contentId, String filePath) {
        sendDownloadMessage(11, createDownloadingInfo(contentId, filePath,
                ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE));
    }

    final void notifyDownloaded(String contentId, String filePath) {
        sendDownloadMessage(7, createDownloadingInfo(contentId, filePath,
                ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED));
    }

    final void showDownloadError(String contentId, String filePath) {
        ObserverNotificationInfo$DownloadingInfo info = createDownloadingInfo(contentId, filePath,
                ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED);
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentId);
        downloadErrDialogUtils.showDownloadError(this, info, item);
    }

    /**
     * 購入ダイアログを表示する。既にどちらかのダイアログが表示中であれば何もしない。
     */
    final void showContentBuyDialog(String contentId, boolean fullVersion, boolean primaryDialog) {
        // At most one purchase dialog is on screen; a request while either is showing is dropped.
        if ((contentBuyDialog != null && contentBuyDialog.isShowing())
                || (contentBuyDialogAlt != null && contentBuyDialogAlt.isShowing())) {
            return;
        }
        try {
            if (primaryDialog) {
                if (contentBuyDialog == null) {
                    contentBuyDialog = new ContentBuyDlg(this, contentId, fullVersion, purchaseManager5, downloadManager,
                            downloadServiceManager, fileManager, bookmarkDatabase, syncManager, networkConnection7,
                            contentBuyRequest, primaryDialog);
                }
                contentBuyDialog.show();
            } else {
                if (contentBuyDialogAlt == null) {
                    contentBuyDialogAlt = new ContentBuyDlg(this, contentId, fullVersion, purchaseManager5, downloadManager,
                            downloadServiceManager, fileManager, bookmarkDatabase, syncManager, networkConnection7,
                            contentBuyRequest, primaryDialog);
                }
                contentBuyDialogAlt.show();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (InflateException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        }
    }

    /**
     * タップ位置のリンクを処理する。
     * @return リンクへ遷移した場合、またはタップ位置に項目がある場合はtrue
     */
    final boolean handleTap(MotionEvent event, LinkTarget target) {
        // The link is tried first, so a handled link skips the position lookup.
        return handleLinkTarget(target) || pageView.getPositionAt(event.getX(), event.getY())[0] > 0;
    }

    final boolean toggleNavigation() {
        View currentView = pageAnimator.getCurrentView();
        if (currentView == null) {
            return false;
        }
        // With navigation shown the pending hide is cancelled; otherwise a second run is scheduled
        // after hideDelayMillis. Either way hideControlsRunnable is posted at once.
        if (currentView.getId() == R.id.viewer_info) {
            mainHandler.removeCallbacks(hideControlsRunnable);
        } else {
            mainHandler.postDelayed(hideControlsRunnable, hideDelayMillis);
        }
        mainHandler.post(hideControlsRunnable);
        updatePageSeekBar();
        return true;
    }

    /**
     * リンクを塗りつぶして強調表示し、少し待ってからリンク先へ遷移する。
     */
    final void openLinkWithHighlight(LinkTarget target) {
        Paint paint = pageView.getHighlightPaint();
        // Expects a paint already installed, as highlightLinkAt does; its style is switched to
        // filled.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        pageView.setHighlightPaint(paint);
        long uptimeMillis = SystemClock.uptimeMillis();
        progressDialogManager.show(ProgressDialogManager.Situation.DRAWING_CURRENT);
        // The jump runs 100 ms after the progress dialog is shown, timed on the uptime clock.
        uiHandler.postAtTime(new ReaderActivity$27(this, target), uptimeMillis + 100L);
    }

    /**
     * 変更時に再描画が必要な設定項目かどうか。
     */
    static boolean isRenderingPreference(int prefKeyId) {
        boolean result = false;
        // Nine setting keys count as needing a redraw; any other key gives false.
        switch (prefKeyId) {
            case R.string.preference_line_spacing_key:
            case R.string.preference_ruby_key:
            case R.string.preference_font_key:
            case R.string.preference_directionindex_key:
            case R.string.preference_font_size_key:
            case R.string.preference_background_key:
            case R.string.preference_color_key:
            case R.string.preference_doublespread_key:
            case R.string.preference_binding_key:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    final void onHandleLoadingTimeout() {
        if (context == null) {
            return;
        }
        loadingTimedOut = true;
        // Fixed-layout books only record the timeout; no dialog is shown for them.
        if (ViewerUtil.isFixedLayoutBook()) {
            return;
        }
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:onHandleLoadingTimeout() bookInfo is null");
            finish();
            return;
        }
        int status = checkStatus(bookInfo);
        // Only an acceptable status, 0 or -1, shows the dialog; its text depends on isNovelMode,
        // and a dialog already held is not replaced.
        if (status == 0 || status == -1) {
            Intent intent = new Intent(ACTION_SHOW_LOADING_DIALOG);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            if (dialogManager == null) {
                String message = isNovelMode ? getString(2131230787) : getString(2131230788);
                dialogManager = new MGDialogManager(context);
                try {
                    dialogManager.showProgress(null, message, false);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    recoverFromOutOfMemory();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    recoverFromOutOfMemory();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    recoverFromOutOfMemory();
                } catch (InflateException e) {
                    e.printStackTrace();
                    recoverFromOutOfMemory();
                }
            }
        }
    }

    final void postPageEvent(int value) {
        uiHandler.post(new ReaderActivity$43(this, value));
    }

    /**
     * ページが表示されたときの処理。初回のみタップ領域の案内を表示する。
     */
    final void onPageDisplayed() {
        if (pageView.isLoading()) {
            return;
        }
        // A pending refresh is dropped and message 19 is restarted with a 1000 ms delay, so page
        // changes within a second push it back.
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(19);
        uiHandler.sendEmptyMessageDelayed(19, 1000L);
        dismissLoadingDialog();
        // After a loading timeout the controls are shown briefly once.
        if (loadingTimedOut) {
            showControlsTemporarily();
            loadingTimedOut = false;
        }
        boolean isFixedLayout = ViewerUtil.isFixedLayoutBook();
        boolean isPdf = ViewerUtil.isPdfBook();
        Config config = Config.getInstance();
        boolean showIndicator = !isFixedLayout && !isPdf
                ? config.getBoolean("novel_show_tap_page_move_area_indicator", true)
                : config.getBoolean("comic_show_tap_page_move_area_indicator", true);
        // Previews never show the hint. Otherwise the hint is shown once per category, then its
        // flag in Config is cleared.
        if (!isLookInside && showIndicator) {
            if (tapAreaIndicator == null) {
                tapAreaIndicator = new TapAreaIndicator(this, isPortraitLayout());
            }
            tapAreaIndicator.show(context);
            if (!isFixedLayout && !isPdf) {
                config.setBoolean("novel_show_tap_page_move_area_indicator", false);
            } else {
                config.setBoolean("comic_show_tap_page_move_area_indicator", false);
            }
        }
    }

    private boolean openUri(String uriString) {
        if (uriString == null || uriString.length() == 0) {
            return false;
        }
        // "page:12" jumps to page 12. A non-numeric suffix falls through to URI parsing, where the
        // scheme "page" is not http, so false is returned.
        if (uriString.startsWith("page:")) {
            try {
                int pageNo = Integer.parseInt(uriString.substring(5));
                pageView.jumpToPage(pageNo);
                return true;
            } catch (NumberFormatException e) {
            }
        }
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null) {
            return false;
        }
        // The scheme must equal "http" exactly; https and other schemes return false.
        if (!uri.getScheme().contentEquals("http")) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("useExtInterface", true);
        extras.putInt("screenOrientation", -1);
        try {
            BrowserStarter.startBrowser(context, uri.toString(), extras);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        } catch (InflateException e) {
            e.printStackTrace();
            recoverFromOutOfMemory();
        }
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e(TAG, "ReaderActivity:openUri() bookInfo is null");
            return false;
        }
        // EPUB books dismiss the progress dialog after the browser is started.
        if (progressDialogManager != null && bookInfo.isEpub()) {
            progressDialogManager.dismiss();
        }
        return true;
    }
}
