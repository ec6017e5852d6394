/*
 * Runs a GL-rendered magazine viewer. onCreate reads the content id and the streaming and
 * look-inside flags from the intent, builds the GL surface and managers, and registers a
 * preference observer and a broadcast receiver. It closes at once when no content key exists, and
 * otherwise loads the GL stamp textures. onResume checks storage, opens the contents or refreshes
 * streaming state, and resumes rendering. onPause stops rendering and saves the resume page and
 * the finished-reading flag. Touch, gesture and key input go first to the view manager, then to
 * the GL surface, and every handler is gated by the paused flag. Download and contents observers,
 * registered for streaming content, pass streaming progress to streamingObserver and clear
 * isStreaming once the content is fully downloaded.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager$StorageUpdateResult;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ContentsStatusInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.util.BookInfoUtils;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkDialog;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.common.SettingViewerActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil$TapPageMoveDirection;
import com.talbeza.android.publis_for_android_tongli.widget.TapAreaIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class MGViewerActivity extends CustomActivity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    /**
     * Built in onCreate with this activity as listener; onTouchEvent feeds it before the GL touch
     * handler.
     */
    private GestureDetector gestureDetector;
    MgvGLSurfaceView glSurface;
    /**
     * Full-screen black layer added above the GL surface in onCreate; it starts hidden.
     */
    View blackOverlay;
    /**
     * While true, onTouchEvent consumes every touch without passing it to the gesture detector or
     * the GL touch handler; initGlResources resets it to false.
     */
    boolean scrolling;
    /**
     * Starts true, so input arriving before the first onResume is swallowed. onPause sets it,
     * onResume clears it, and each input handler returns early while it is set.
     */
    boolean paused = true;
    /**
     * -1 means nothing is locked; otherwise it holds the ActivityInfo landscape or portrait
     * constant captured by updateOrientation while the rotate lock is on.
     */
    private int lockedOrientation = -1;

    String appId;

    MGNativeManager nativeManager;
    private MGPreference preference;
    MGViewManager viewManager;
    MGPageManager pageManager;

    MGFileManager fileManager;
    MGPurchaseContentsManager purchaseManager3;
    MGDatabaseManager databaseManager;
    MGDownloadManager downloadManager;
    NetworkConnection networkConnection5;
    SyncManager syncManager;
    MGDownloadServiceManager downloadServiceManager;

    MGSoundManager soundManager;

    private ArrayList recentFiles;

    /**
     * Volatile because the observers below read and write these fields as well as the UI thread.
     */
    public volatile String contentId = null;
    public volatile boolean isStreaming = false;
    public volatile boolean isLookInside = false;
    final MGViewerActivity$StreamingDataInfo streamingDataInfo = null;
    /**
     * Notified when a streamed file finishes or the content becomes fully downloaded, from
     * downloadObserver and contentsObserver.
     */
    public final MGViewerActivity$StreamingObserver streamingObserver = new MGViewerActivity$StreamingObserver(this);
    private Dialog dialog = null;

    /**
     * Reads the double-spread preference from the preference manager on each call and treats the
     * value 0 as landscape scroll and any other value as not. preferenceObserver compares this
     * fresh reading with the copy stored by applyPreferences.
     */
    static boolean isLandscapeScrollSetting() {
        // preference key: scroll direction
        Integer sc = (Integer) PublisPreferenceManager.getInstance().getPreferenceValue(R.string.preference_doublespread_key);
        return sc == 0;
    }

    /**
     * Reused buffer filled by isLowMemory; getMemoryInfo2 hands out this same instance, so its
     * threshold carries the scaling from the last isLowMemory call.
     */
    private ActivityManager.MemoryInfo memoryInfo;

    /**
     * Key code of the last fresh press (repeat count 0), or -1. onKeyUp acts only on the matching
     * release and then resets it, and onPause clears it.
     */
    private int lastKeyCode;
    /**
     * File suffix from the START_POS extra, or -1; openContents uses it once, converts it to a
     * page index for the resume page and resets it.
     */
    int startPosition = -1;

    /**
     * Set by the first complete onResume and never cleared here; the restart-rendering broadcast
     * requires it, so a viewer that has not resumed yet is not restarted.
     */
    boolean resumed = false;
    /**
     * Created by openContents; while it is null, checkFileSum accepts every file.
     */
    private ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;
    private TapAreaIndicator tapAreaIndicator = null;

    /**
     * Decodes a drawable without density scaling as ARGB_8888 and passes its pixels row by row
     * (stride equal to the width) to the native layer under the given stamp slot; a 40×30 image
     * gives a 1200-int buffer.
     */
    private void loadGlStamp(int type, int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap pict = BitmapFactory.decodeResource(getResources(), res, options);
        int stampWidth = pict.getWidth();
        int stampHeight = pict.getHeight();
        int[] tDataBuf = new int[stampWidth * stampHeight];
        pict.getPixels(tDataBuf, 0, stampWidth, 0, 0, stampWidth, stampHeight);
        MGNativeManager.nativeSetGLStamp(tDataBuf, stampWidth, stampHeight, type);
    }

    private String pendingPath = null;

    /**
     * With no checker yet, every name passes. Otherwise the name becomes a path (second argument
     * false) and the checker's verdict is returned. On IOException a one-button damaged-book
     * dialog is shown whose button closes the viewer, and the result is false.
     */
    public final boolean checkFileSum(String fileName) {
        if (contentCheckUtil == null) {
            Log.i("PUBLIS", "MGViewerActivity.checkSumWithError() fname=" + fileName);
            return true;
        }
        String filePath = MGFileManager.getFilePath(fileName, false);
        try {
            return contentCheckUtil.checkContentOrShowError(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            // The dialog field keeps repeated failures from stacking dialogs: only the first
            // failure shows one.
            if (dialog == null) {
                final MGDialogManager.SingleBtnAlertDlgListener buttonListener = new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public final void onClick() {
                        MGViewerActivity.this.finish();
                    }
                };
                this.dialog = MGDialogManager.showSingleButtonDialog(this, getString(R.string.str_book_damaged), getString(2131231021), buttonListener);
                // When no dialog could be shown, the button's action runs directly so the viewer
                // still closes.
                if (this.dialog == null) {
                    buttonListener.onClick();
                }
            }
        }
        return false;
    }

    /**
     * Lets other classes in the package rerun applyPreferences.
     */
    final void refreshSettings() {
        applyPreferences();
    }

    /**
     * Records the last path segment of a valid file, splitting on runs of slashes so "a//b/c.jpg"
     * gives "c.jpg". A name already listed returns true without checking the file again. Otherwise
     * fileManager.checkFileValid decides, and only a valid file is appended. Synchronized because
     * openContents replaces the list under the same lock.
     */
    public final synchronized boolean addToRecentFiles(String path) {
        if (path == null) {
            return false;
        }
        String fname = path;
        {
            String sep = "[/]+";
            String[] tokens = fname.split(sep);
            fname = tokens[tokens.length - 1];
        }
        for (Object it : recentFiles) {
            if (fname.equals(it)) {
                return true;
            }
        }
        boolean result;
        {
            String filePath = path;
            result = fileManager.checkFileValid(filePath);
        }
        if (result) {
            // Drops the oldest entry once the list holds more than 40. With 41 entries it goes to
            // 40, then the add makes 41, so the list never exceeds 41.
            if (recentFiles.size() > 40) {
                recentFiles.remove(0);
            }
            recentFiles.add(fname);
            return true;
        }
        return false;
    }

    /**
     * Does nothing once finishing. The 13 reserved stamp slots match the 13 loadGlStamp calls for
     * slots 0 to 12 that follow. One hatch slot is then reserved and filled with the brush texture
     * as type 0. Only after the textures are loaded are the view manager initialised and the sound
     * manager created, which onPause and onResume then use.
     */
    final void initGlResources() {
        if (isFinishing()) {
            return;
        }
        nativeManager.nativeInitGLStamp(13);
        loadGlStamp(0, R.drawable.arrow_btn_gl_n);
        loadGlStamp(1, R.drawable.arrow_btn_gl_d);
        loadGlStamp(2, R.drawable.arrow_btn_gl_b);
        loadGlStamp(3, R.drawable.arrow_btn_gl_u);
        loadGlStamp(4, R.drawable.arrow_btn_gl_c);
        loadGlStamp(5, R.drawable.arrow_btn_gl_a);
        loadGlStamp(6, R.drawable.arrow_btn_gl_l);
        loadGlStamp(7, R.drawable.arrow_btn_gl_r);
        loadGlStamp(8, R.drawable.arrow_btn_gl_e);
        loadGlStamp(9, R.drawable.arrow_btn_gl_m);
        loadGlStamp(10, R.drawable.arrow_btn_gl_s);
        loadGlStamp(11, R.drawable.arrow_btn_gl_f);
        loadGlStamp(12, R.drawable.arrow_btn_gl_p);
        {
            nativeManager.nativeInitGLHatch(1);
        }
        {
            int texType = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap pict = BitmapFactory.decodeResource(getResources(), R.drawable.fude_gl, options);

            int stampWidth = pict.getWidth();
            int stampHeight = pict.getHeight();
            int[] tDataBuf = new int[stampWidth * stampHeight];
            pict.getPixels(tDataBuf, 0, stampWidth, 0, 0, stampWidth, stampHeight);
            nativeManager.nativeSetGLHatch(tDataBuf, stampWidth, stampHeight, texType);
        }
        viewManager.init();
        soundManager = new MGSoundManager(this);
        scrolling = false;
    }

    /**
     * Dispatches on the request code of the activity that returned. Codes 1 and 2 first resume the
     * view menu, code 3 reapplies settings, code 4 handles a page jump or link return, and code 5
     * moves to a page given as a file suffix. A result code of 3 from requests 1 or 2 closes the
     * viewer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PUBLIS", "MGViewerActivity.onActivityResult()");
        switch (requestCode) {
            case 1:
                viewManager.getViewMenu().onResume();
                if (resultCode == 2) {
                    // The touch is forwarded only when both coordinates came back; -1 is the
                    // default for an absent extra.
                    int touchX = data.getIntExtra("touch_x", -1);
                    int touchY = data.getIntExtra("touch_y", -1);
                    if (-1 != touchX && -1 != touchY) {
                        glSurface.glHandler.sendTouchAt(touchX, touchY);
                    }
                    viewManager.getViewMenu().updatePageSwitcher();
                    break;
                }
                if (resultCode == 3) {
                    finish();
                }
                break;
            case 2:
                viewManager.getViewMenu().onResume();
                if (resultCode == 3) {
                    finish();
                }
                break;
            case 3: {
                viewManager.hideMenu();
                // Orientation is recomputed only when the rotate-lock setting changed across
                // applyPreferences.
                boolean lastRotateLock = preference.mScreenRotateLock;
                applyPreferences();
                if (lastRotateLock != preference.mScreenRotateLock) {
                    updateOrientation();
                }
                break;
            }
            case 4: {
                if (resultCode == 1) {
                    // move_page is 1-based and the native page is 0-based: move_page 5 becomes
                    // page index 4, and an absent extra gives index 0.
                    MGNativeManager.setCurrentPage(data.getIntExtra("move_page", 1) - 1);
                    glSurface.glHandler.requestRefresh(0, false);
                    break;
                }
                // Without a page-jump result, the latest link history entry is popped, and the
                // viewer returns to its target only for type 0 when that target differs from the
                // shown page.
                MGLinkHistory history = purchaseManager3.popLinkHistory();
                if (history != null && history.type == 0 && glSurface.pageIndex != history.targetPage) {
                    MGNativeManager.setCurrentPage(history.targetPage);
                    glSurface.glHandler.requestRefresh(0, false);
                }
                break;
            }
            case 5:
                if (data != null && data.hasExtra("PageNo")) {
                    int pageNo = data.getIntExtra("PageNo", 0);
                    // PageNo is a file suffix, converted to a page index before use.
                    int pageIndex = purchaseManager3.convertFileSuffixToPage(pageNo);
                    // While GL is paused the page is stored as the resume page instead of being
                    // changed now.
                    if (glSurface.isGLPaused()) {
                        glSurface.saveResumePage(pageIndex);
                        break;
                    }
                    glSurface.glHandler.changePage(pageIndex, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (tapAreaIndicator != null) {
            tapAreaIndicator.resize(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PBApplication application = (PBApplication) getApplication();

        Intent intent = getIntent();
        // An id that is already set is kept; the intent only supplies it when the field is still
        // null.
        if (this.contentId == null) {
            contentId = intent.getStringExtra("CONTENT_ID");
        }
        this.isStreaming = intent.getBooleanExtra("IsStreaming", false);
        this.isLookInside = intent.getBooleanExtra("isLookInside", false);
        this.startPosition = intent.getIntExtra("START_POS", -1);
        // Resetting START_POS in the stored intent means later reads of this activity's intent no
        // longer return the start position, while startPosition keeps it for openContents.
        intent.putExtra("START_POS", -1);
        setIntent(intent);

        this.glSurface = new MgvGLSurfaceView(this);
        glSurface.setBackgroundColor(0);
        setContentView(glSurface);

        // Prepare the black overlay (hidden)
        blackOverlay = new LinearLayout(this);
        blackOverlay.setBackgroundColor(Color.BLACK);
        blackOverlay.setVisibility(View.GONE);
        addContentView(blackOverlay,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // This activity also implements OnDoubleTapListener, so this constructor makes it receive
        // double taps as well.
        this.gestureDetector = new GestureDetector(this);
        this.downloadServiceManager = application.getDownloadServiceManager();
        this.appId = application.getDeviceIdString();
        this.nativeManager = new MGNativeManager();
        this.preference = new MGPreference();
        // Defaults are written before applyPreferences reads them, and nativeManager must already
        // exist because applyPreferences pushes the values to it.
        MGPreference.setDefaultSettings(this);
        this.applyPreferences();
        this.pageManager = new MGPageManager(this);

        lastKeyCode = -1;
        memoryInfo = new ActivityManager.MemoryInfo();

        // The hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.purchaseManager3 = application.getPurchaseContentsManager();
        this.databaseManager = application.getDatabaseManager();
        this.fileManager = application.getFileManager();
        this.networkConnection5 = application.getNetworkConnection();
        this.downloadManager = application.getDownloadManager();
        this.syncManager = application.getSyncManager();
        // The view manager takes the purchase manager, so it is created after that field is set.
        this.viewManager = new MGViewManager(this, this.purchaseManager3);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_ONCHANGE_OTHER_APP");
        filter.addAction("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_RESTART_RENDERING");
        // The receiver and the preference observer are registered before the licence check, so
        // onDestroy's unconditional removal finds them even when onCreate returns early.
        this.registerReceiver(this.otherAppReceiver, filter);

        // 設定変更を監視
        PublisPreferenceManager.getInstance().addObserver(preferenceObserver);

        // Without its licence key the magazine cannot be decrypted: the user is told and the
        // viewer closes before any GL resource is made.
        if (!this.isLookInside && this.purchaseManager3.getContentKey(this.contentId) == null) {
            Log.e("PUBLIS", "MGViewerActivity.onCreate no licence for " + this.contentId);
            Toast.makeText(this, R.string.viewer_license_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The book info goes into the Config singleton and BookMarkDialog's static dependencies;
        // onDestroy clears the dialog's dependencies.
        BookInfo bookInfo = BookInfoUtils.createBookInfo(this.contentId, this.databaseManager, this.purchaseManager3);
        Config.getInstance().setValue("BookInfo", bookInfo);
        BookMarkDialog.setDependencies(this.bookMarkCallback, bookInfo,
                this.purchaseManager3, this.databaseManager, this.syncManager);

        initGlResources();
    }

    /**
     * Look-inside content gets only the default menu; otherwise the view manager fills it and the
     * menu is always shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (isLookInside == false) {
            viewManager.onCreateOptionsMenu(menu);
            return true;
        }
        return result;
    }

    /**
     * Undoes the receiver, preference observer and static registrations made in onCreate so they
     * no longer refer to this activity.
     */
    @Override
    protected void onDestroy() {
        this.unregisterReceiver(otherAppReceiver);

        // 設定変更を監視するのをやめる
        PublisPreferenceManager.getInstance().deleteObserver(preferenceObserver);

        BookMarkDialog.setDependencies(null, null, null, null, null);

        SettingViewerActivity.setSourceActivity(null);
        super.onDestroy();
    }

    /**
     * The view manager gets the tap first. Otherwise a type-2 pointer event goes to the GL handler
     * at the tap position, except in landscape scroll. The tap is always consumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (paused) {
            return true;
        }

        int viewMode = this.glSurface.getViewMode();
        boolean viewerHandledDoubleTap = this.viewManager.onDoubleTap(event, viewMode);

        if (!viewerHandledDoubleTap) {
            if (!this.isLandscapeScroll()) {
                this.glSurface.glHandler.sendPointerEvent((int) event.getX(), (int) event.getY(), 2);
            } else {
                // 横スクロールでは何もしない
            }
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    /**
     * Returning false from this and the other unhandled callbacks lets gestureDetector report an
     * event as unhandled, so onTouchEvent hands it to the GL touch handler.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Volume keys go straight to the framework. Other keys try the view manager, then the GL
     * surface (only when contents are loaded), and finally Back falls through to the framework and
     * is reported handled. Any other unhandled key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (paused)
            return true;

        // Only the initial press is recorded, so auto-repeat events do not change the key that
        // onKeyUp waits for.
        if (event != null && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            lastKeyCode = keyCode;
        }

        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) || (KeyEvent.KEYCODE_VOLUME_UP == keyCode)) {
            ret = super.onKeyDown(keyCode, event);
        } else {
            if (!viewManager.onKeyDown(keyCode, event)) {
                if ((purchaseManager3 != null)
                        && (purchaseManager3.hasCurrentContents()
                        && glSurface.onKeyDown(keyCode, event))) {
                    ret = true;
                } else {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        super.onKeyDown(keyCode, event);
                        ret = true;
                    }
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Follows the same order as onKeyDown, but only for the release of the recorded press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (paused)
            return true;

        // only the key-up matching the last key-down is handled
        if ((-1 != this.lastKeyCode) && (keyCode == this.lastKeyCode)
                && (KeyEvent.ACTION_UP == event.getAction())
                ) {
            this.lastKeyCode = -1;
        } else {
            // A release with no matching press is swallowed; for example, a key pressed before the
            // viewer resumed has lastKeyCode -1, because onPause clears it.
            return true;
        }

        if (!viewManager.onKeyUp(keyCode, event)) {
            if ((purchaseManager3 != null)
                    && (purchaseManager3.hasCurrentContents()
                    && glSurface.onKeyUp(keyCode, event))) {
                ret = true;
            } else {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    super.onKeyUp(keyCode, event);
                    ret = true;
                }
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Passes the press and the current view mode to the view manager unless paused.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (this.paused)
            return;

        int viewMode = this.glSurface.getViewMode();
        this.viewManager.onLongPress(e, viewMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return viewManager.onOptionsItemSelected(item);
    }

    /**
     * paused is set first so input stops at once. The observers removed here are added back by
     * registerObservers.
     */
    @Override
    protected void onPause() {
        paused = true;
        this.downloadServiceManager.deleteObserver(downloadObserver);
        this.purchaseManager3.deleteObserver(contentsObserver);
        super.onPause();

        viewManager.onPause();
        this.soundManager.stopAll();

        this.glSurface.onPause();

        // Drops the listed queued GL handler messages so none runs after the surface has paused.
        this.glSurface.glHandler.cancelMessage(1);
        this.glSurface.glHandler.cancelMessage(2);
        this.glSurface.glHandler.cancelMessage(3);
        this.glSurface.glHandler.cancelMessage(4);
        this.glSurface.glHandler.cancelMessage(6);
        this.glSurface.glHandler.cancelMessage(7);
        this.glSurface.glHandler.cancelMessage(8);

        lastKeyCode = -1;

        // The live native page is saved only when the window is ready and contents are loaded;
        // otherwise the previously saved resume page stands.
        if (this.glSurface.isWindowReady()) {
            if (this.purchaseManager3.hasCurrentContents()) {
                this.glSurface.saveResumePage(MGNativeManager.getCurrentPage());
            }
        }
        int pos;
        // Uses the live native page when the window is ready and contents are loaded, and the
        // saved resume page otherwise.
        pos =
                this.glSurface.isWindowReady()
                        ? this.purchaseManager3.hasCurrentContents() ? MGNativeManager.getCurrentPage() : this.glSurface.getResumePageIndex() : this.glSurface.getResumePageIndex();
        // Look-inside content is never marked finished; otherwise the flag is whether pos is the
        // logical tail page in the current display mode.
        boolean isFinishReading =
                this.isLookInside ? false : this.pageManager
                        .isLogicalTailPage(pos, this.glSurface.nativeGetDisplayMode());

        this.databaseManager.saveFinishReading(this.contentId, isFinishReading);

        // ミュート状態を解除
        ViewerUtil.setMuted(this, false);

        // The indicator is dropped so showTapArea creates a new one after resuming.
        if (tapAreaIndicator != null) {
            tapAreaIndicator.hideAndRemove();
            tapAreaIndicator = null;
        }
    }

    /**
     * Mirrors onCreateOptionsMenu: look-inside keeps only the default preparation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        if (isLookInside == false) {
            viewManager.onPrepareOptionsMenu(menu);
            return true;
        }
        return result;
    }

    /**
     * Storage is checked first, and a failed update closes the viewer without resuming anything.
     */
    @Override
    protected void onResume() {
        paused = false;
        super.onResume();

        MGFileManager$StorageUpdateResult updateResult =
                this.fileManager.updateStorage(false);
        if (updateResult != MGFileManager$StorageUpdateResult.OK) {
            finish();
        } else {
            this.soundManager.initExecutor();
            // With the GL surface active, a paused GL means contents must be opened again, and a
            // failure closes the viewer. A running GL only refreshes streaming state and re-adds
            // the observers that onPause removed.
            if (this.glSurface.isActive()) {
                if (this.glSurface.isGLPaused()) {
                    if (!this.openContents()) {
                        this.finish();
                        // Returning here skips resuming the surface and leaves resumed unchanged.
                        return;
                    }
                } else {
                    if (this.prepareStreaming()) {
                        this.registerObservers();
                    }
                }
            }
            this.glSurface.onResume();
            this.glSurface.glHandler.sendWait(9, 0);

            viewManager.onResume();

            resumed = true;

            ViewerUtil.toggleMute(this);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * The view manager gets the tap first. In view modes 0 and 1 the left and right tap zones turn
     * pages with messages 26 and 27, and mode 1 first sends orientation 0. Remaining taps go by
     * view mode.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (this.paused) {
            return true;
        }
        boolean ret = false;
        int viewMode = this.glSurface.getViewMode();
        ret = this.viewManager.onSingleTapConfirmed(event, viewMode);
        if (ret) {
            return ret;
        }

        if (viewMode == 0 ||
                1 == viewMode) {
            ViewerUtil$TapPageMoveDirection trialResult =
                    ViewerUtil.getTapPageMoveDirection(this, event.getX(), event.getY());
            switch (trialResult) {
                case LEFT:
                    ret = true;
                    if (1 == viewMode) {
                        this.glSurface.glHandler.sendOrientation(0);
                    }
                    this.glSurface.glHandler.sendWait(26, 0);
                    break;
                case RIGHT:
                    ret = true;
                    if (1 == viewMode) {
                        this.glSurface.glHandler.sendOrientation(0);
                    }
                    this.glSurface.glHandler.sendWait(27, 0);
                    break;
                default:
                    break;
            }
        }

        if (!ret) {
            switch (viewMode) {
                // these view modes pass the tap to the GL handler
                case 2:
                case 10: {
                    glSurface.glHandler.sendPointerEvent((int) event.getX(), (int) event.getY(), 1);
                    ret = true;
                    break;
                }
                case 0: {
                    if (this.viewManager.getViewMenu().isMenuShown()) {
                        this.viewManager.hideMenu();
                    } else {
                        this.viewManager.showMenu();
                    }
                    ret = true;
                    break;
                }
                case 1: {
                    if (this.viewManager.getViewMenu().isMenuShown()) {
                        this.viewManager.hideMenu();
                    } else {
                        this.viewManager.showMenu();
                    }
                    ret = true;
                    break;
                }
                default:
                    if (viewMode == 7) {
                        if (this.viewManager.getLinkListView().isControlsVisible()) {
                            this.viewManager.hideLinkList();
                        } else {
                            this.viewManager.showLinkList();
                        }
                        ret = true;
                    }
                    break;
            }
        }
        // Every path returns true, so ret only decides which branches run.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        boolean isBook = this.isLookInside ? false : true;

        // Saves "L" when the next web view's text size is LARGEST and "N" for any other size, only
        // when that view exists.
        if (this.viewManager.getNextWebView() != null) {
            WebSettings.TextSize currentSize =
                    this.viewManager.getNextWebView().getTextSize();
            if (WebSettings.TextSize.LARGEST == currentSize) {
                this.databaseManager.setPreference(
                        "TEXT_FONTSIZE",
                        "L");
            } else {
                this.databaseManager.setPreference(
                        "TEXT_FONTSIZE",
                        "N");
            }
        }

        this.viewManager.onStop();

        super.onStop();
    }

    /**
     * The tap indicator's fade restarts on up and move actions, and every touch counts as user
     * interaction for the view manager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused)
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if (tapAreaIndicator != null) {
                    tapAreaIndicator.restartFade();
                }
                break;
        }

        this.viewManager.onUserInteraction();

        if (!scrolling) {
            // In landscape scroll, multi-touch events are consumed without reaching the gesture
            // detector or the GL surface.
            if ((event.getPointerCount() >= 2)
                    && this.isLandscapeScroll()) {
                return true;
            }
            // The GL touch handler decides the result only for events the gesture detector did not
            // handle.
            if (!gestureDetector.onTouchEvent(event)) {
                return glSurface.touchHandler.handleTouch(event);
            }
        }
        return true;
    }

    /**
     * The notification data is the resource id of the changed preference key; other data types are
     * ignored.
     */
    private final Observer preferenceObserver = new Observer() {
        @Override
        public void update(Observable object, Object data) {
            if (data instanceof Integer) {
                switch ((Integer) data) {
                    // preference key: scroll direction
                    case R.string.preference_doublespread_key:
                        // The copy stored by the last applyPreferences is compared with a fresh
                        // reading, so a redraw is requested only when the scroll setting actually
                        // changed.
                        boolean lastLsSetting = preference.mUseLandscapeScroll;

                        if (lastLsSetting != isLandscapeScrollSetting()) {
                            // 表示方向が変わる場合は再描画する
                            glSurface.glHandler.sendWait(48, 0);
                        }
                        break;
                    // preference key: mute
                    case R.string.preference_sound_key:
                        // Stops all sound when isMuteEnabled reports false and channel 1 or 2 is
                        // playing.
                        if (!ViewerUtil.isMuteEnabled() && (soundManager.isChannelPlaying(1) || soundManager.isChannelPlaying(2))) {
                            soundManager.stopAll();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Both broadcasts act only while paused; the restart additionally requires that the viewer has
     * resumed at least once.
     */
    private final BroadcastReceiver otherAppReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_ONCHANGE_OTHER_APP")) {
                if (paused) {
                    // 一時停止中のみレンダリングを停止する
                    glSurface.pause();
                }
            } else if (intent.getAction().equals("com.talbeza.android.publis_for_android_tongli.ViewerUtil.ACTION_RESTART_RENDERING")) {
                if (paused && resumed) {
                    // 一時停止中のみレンダリングを再開する
                    glSurface.resume();
                }
            }
        }

    };

    /**
     * Reads four display flags with defaults of true, true, true and false, then the scroll
     * setting, and pushes them all to the native layer. Brightness is the stored percentage
     * divided by 100, so 75 gives 0.75; the default is the seek bar maximum.
     */
    private void applyPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        preference.mShowYubiIcon =
                sharedPref.getBoolean(this.getString(R.string.prefkey_display_fude_inverse), true);
        preference.mShowAmiAmi =
                sharedPref.getBoolean(this.getString(R.string.prefkey_display_amiami), true);
        preference.mShowPageNum =
                sharedPref.getBoolean(this.getString(R.string.prefkey_display_pagenum), true);
        preference.mScreenRotateLock =
                sharedPref.getBoolean(this.getString(R.string.prefkey_screen_rotate_lock), false);
        preference.mUseLandscapeScroll = isLandscapeScrollSetting();

        this.nativeManager.nativeSetPreference(preference);

        Config config = Config.getInstance();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness =
                config.getInteger("comic_brightness", ViewerUtil.getSeekBarMaxValue()) / 100.0f;
        // A stored 0 or less becomes 0.01, because a window brightness of 0 is fully dark and a
        // negative one means follow the system setting.
        if (params.screenBrightness <= 0.0f) {
            params.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(params);
    }

    /**
     * Current display size in pixels, so width and height swap when the screen rotates.
     */
    public final int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        int ret = display.getWidth();
        return ret;
    }

    public final int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        int ret = display.getHeight();
        return ret;
    }

    public final MGPreference getPreference() {
        return preference;
    }

    final boolean hasResumed() {
        return resumed;
    }

    /**
     * Applies only to streaming content. If the online item is absent or unchecked, or
     * loadContentsInfo fails, the parsed contents list supplies its first entry as the current
     * contents. When that entry cannot be set the viewer closes and false is returned. A null list
     * turns streaming off, so the result is false.
     */
    private boolean prepareStreaming() {
        boolean useStreaming = false;
        if (this.isStreaming) {
            MGOnlineContentsListItem ci =
                    MGPurchaseContentsManager.getOnlineContentsItem(this.contentId);
            if (ci == null
                    || !ci.isChecked()
                    || !this.purchaseManager3.loadContentsInfo(this.contentId)) {
                Log.i("PUBLIS", "mIsStreaming == true ContentsInfo selectContent()");
                ArrayList jsonInfo =
                        MGContentsManager.parseContentsList(this.contentId);
                if (jsonInfo != null) {
                    ContentsInfo jsonInfoElement = (ContentsInfo) jsonInfo.get(0);
                    if (!this.purchaseManager3.setCurrentContents(jsonInfoElement)) {
                        this.finish();
                        return useStreaming;
                    }
                } else {
                    Log.i("PUBLIS", "jsonInfo null?");
                    this.isStreaming = false;
                }
            }
            useStreaming = this.isStreaming;
        }
        return useStreaming;
    }

    /**
     * Paired with the deleteObserver calls in onPause.
     */
    private void registerObservers() {
        this.downloadServiceManager.addObserver(downloadObserver);
        this.purchaseManager3.addObserver(contentsObserver);
    }

    /**
     * Loads the contents and prepares the GL surface, returning false at the first failing step;
     * onResume then closes the viewer.
     */
    public final boolean openContents() {
        Log.i("PUBLIS", "MGViewerActivity.openContents() start");

        {
            // A false result covers both non-streaming content and streaming that was turned off,
            // and both take the normal loading path.
            if (!prepareStreaming()) {
                Log.i("PUBLIS", "mIsStreaming != true normal selectContent()");
                if (!this.purchaseManager3.loadContentsInfo(this.contentId)) {
                    return false;
                }
            }
        }
        ContentsInfo ci = this.purchaseManager3.getCurrentContents();
        // Content is usable only when current contents exist and are either streamed or fully
        // downloaded.
        boolean resourcesCreated = ci != null && (isStreaming || downloadManager.isDownloaded(contentId));
        if (!resourcesCreated) {
            return false;
        }

        // The checker's finish callback closes the viewer.
        this.contentCheckUtil =
                new ContentCheckUtil.ContentCheckUtilForViewer(this, this.fileManager, this.purchaseManager3, contentId);
        contentCheckUtil.setListener(new ContentCheckUtil.ContentCheckUtilForViewer.ContentCheckUtilListener() {
            @Override
            public final void onFinished() {
                finish();
            }
        });

        // Replaced under the same lock as addToRecentFiles, so a concurrent add does not see a
        // half-swapped list.
        synchronized (this) {
            this.recentFiles = new ArrayList();
        }
        if (this.startPosition != -1) {
            // The start position is a file suffix, converted to a page index and stored as the
            // resume page, then consumed.
            int pageNo = this.purchaseManager3.convertFileSuffixToPage(this.startPosition);
            this.glSurface.saveResumePage(pageNo);
            this.startPosition = -1;
        }
        boolean result = true;
        ContentsInfo pi = this.purchaseManager3.getCurrentContents();
        result = this.pageManager.setBindingInfo(pi);

        if (!result) {
            return false;
        }

        // Look-inside content also needs its page totals updated before the surface takes the
        // content.
        if (this.isLookInside) {
            result = this.pageManager.updateLookInsideTotals();
            if (!result) {
                return false;
            }
        }

        result = glSurface.setContent();
        if (!result) {
            return false;
        }

        // Streaming content needs the observers to follow download progress.
        if (this.isStreaming) {
            this.registerObservers();
        }

        Log.i("PUBLIS", "MGViewerActivity.openContents() end");
        return result;
    }

    public final ActivityManager.MemoryInfo getMemoryInfo2() {
        return this.memoryInfo;
    }

    /**
     * The threshold is raised by 20% before comparing. With a threshold of 100 MB it becomes 120
     * MB, so 110 MB available counts as low. The scaled value stays in memoryInfo until the next
     * call refills it.
     */
    public final boolean isLowMemory() {
        ActivityManager am =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.getMemoryInfo(this.memoryInfo);
        this.memoryInfo.threshold = (long) (this.memoryInfo.threshold * 1.2);
        return this.memoryInfo.availMem < this.memoryInfo.threshold;
    }

    /**
     * Content orientation 1 forces landscape and 2 forces portrait. Otherwise the sensor decides
     * unless the rotate lock is on. The lock keeps the orientation captured on the first call
     * after it was enabled, so it holds even if the device turns later. Turning the lock off
     * clears the captured value.
     */
    public final void updateOrientation() {
        ContentsInfo ci = this.purchaseManager3.getCurrentContents();

        if (1 == ci.orientation) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (2 == ci.orientation) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            int requestOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            Configuration configuration = this.getResources().getConfiguration();
            if (this.preference.mScreenRotateLock) {
                if (-1 != this.lockedOrientation) {
                    requestOrientation = this.lockedOrientation;
                } else {
                    if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
                        this.lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        requestOrientation = this.lockedOrientation;
                    } else if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation) {
                        this.lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        requestOrientation = this.lockedOrientation;
                    }
                }
            } else {
                this.lockedOrientation = -1;
            }

            // With the lock on, no orientation is requested when the current configuration is
            // neither landscape nor portrait.
            if (this.lockedOrientation != -1 || !this.preference.mScreenRotateLock) {
                this.setRequestedOrientation(requestOrientation);
            }
        }
    }

    /**
     * Asks the application each time rather than reading the appId field set in onCreate.
     */
    public final String getAppId() {
        String ret = ((PBApplication) this.getApplication()).getDeviceIdString();
        return ret;
    }

    /**
     * Bookmark items come from the current page, and the dialog may always go back.
     */
    private final BookMarkDialog.BookMarkDialogInterface bookMarkCallback = new BookMarkDialog.BookMarkDialogInterface() {
        @Override
        public final BookMarkListItem getBookMarkItem() {
            return MGViewerActivity.this.createBookMarkItem();
        }

        @Override
        public final boolean isBackAllowed() {
            return true;
        }
    };

    /**
     * Created lazily; onPause removes and discards it, so the next call makes a new one.
     */
    public final void showTapArea() {
        if (tapAreaIndicator == null) {
            tapAreaIndicator = new TapAreaIndicator(this);
        }
        tapAreaIndicator.show(this);
    }

    /**
     * In landscape scroll the page is converted as if display mode 0 were active. The converted
     * number must lie from 1 to the content's pageNum. With pageNum 100, a converted 0 or 101
     * gives null.
     */
    public final BookMarkListItem createBookMarkItem() {
        BookMarkListItem item;
        boolean isItemValid = true;
        int pageNo = MGNativeManager.getCurrentPage();
        int pageType = this.glSurface.nativeGetDisplayMode();

        if (isLandscapeScroll()) {
            pageType = 0;
        }
        int convPageNo =
                this.pageManager.getConvertDisplayIncludeHeadAndTailPage(pageNo, pageType);
        if ((convPageNo > 0)
                && (convPageNo <= this.purchaseManager3.getCurrentContents().pageNum)) {
            item = new BookMarkListItem();
        } else {
            item = null;
            isItemValid = false;
        }

        if (isItemValid) {
            // The stored top is the file suffix of the native page, while the page number is the
            // converted display number.
            int top = this.purchaseManager3.convertPageToFileSuffix(pageNo);
            item.setContentId(this.purchaseManager3.getCurrentContents().contentsId);
            item.setPageNo(convPageNo);
            item.setPageTop(top);
            // The title uses the native page index, not the converted number.
            item.setTitle(this.getString(R.string.soundactivity_p_prefix) + " " + pageNo);
            item.setDate(Long.valueOf(new Date().getTime()));
            ViewerUtil.applyBookmarkInfo(item);
        }

        return item;
    }

    /**
     * Landscape scroll needs both display mode 1 and the stored preference.
     */
    public final boolean isLandscapeScroll() {
        boolean result =
                (this.glSurface.nativeGetDisplayMode() == 1)
                        && this.preference.mUseLandscapeScroll;
        return result;
    }

    /**
     * Ignored while finishing. A finished file notifies streamingObserver, and a started file does
     * nothing. A finished download of this content shows an error dialog for a non-zero result and
     * turns streaming off for 0.
     */
    final Observer downloadObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            if (!isFinishing()) {
                final ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;
                ObserverNotificationInfo$ObserverType type = notificationInfo.type;
                if (type == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                    if (notificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                        // 部分展開完了
                        streamingObserver.notifyStreamingChanged();
                    } else if (notificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE) {
                    } else if (notificationInfo.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                        if (contentId.equals(notificationInfo.downloadingInfo.contentsId)) {
                            int errorCode = notificationInfo.downloadingInfo.result;
                            if ((errorCode == -11)
                                    || (errorCode == -7)) {
                                // these results are ignored
                            } else {
                                if (errorCode != 0) {
                                    // runOnUiThread makes the dialog show on the UI thread
                                    // whichever thread the manager notifies from.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MGDialogManager.showErrorDialog(MGViewerActivity.this, notificationInfo.downloadingInfo.result, null);
                                        }
                                    });
                                } else {
                                    isStreaming = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * When this content becomes purchased and downloaded and is not still downloading, streaming
     * is turned off and streaming observers are told.
     */
    final Observer contentsObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            final ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;
            ObserverNotificationInfo$ObserverType type = notificationInfo.type;
            if (type == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
                ObserverNotificationInfo$ContentsStatusInfo contentsStatusInfo =
                        notificationInfo.contentsStatusInfo;
                if (contentsStatusInfo.contentsId.equals(contentId)
                        && (contentsStatusInfo.status ==
                        ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED)) {
                    if (!downloadManager.isDownloading(contentId)) {
                        isStreaming = false;
                        streamingObserver.notifyStreamingChanged();
                    }
                }
            }
        }
    };
}
