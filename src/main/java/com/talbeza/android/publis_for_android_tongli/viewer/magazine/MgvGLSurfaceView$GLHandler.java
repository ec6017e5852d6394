/*
 * Turns viewer requests from other threads into ordered work on one looper thread. Each public
 * sender stores its arguments in fields, removes any queued message with the same code and queues
 * a new one. A burst of calls before the handler runs therefore collapses into one message that
 * carries only the last arguments. handleMessage takes the shared static readLock and then the
 * view's renderLock, drops the message if the surface is not ready or the view is finishing, and
 * dispatches on the code to native calls, menu updates, dialogs or activity launches. Most
 * branches end by asking the GL view to redraw.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talbeza.android.publis_for_android_tongli.DefaultWebActivity;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentBuyDlg;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$Enquete;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EnqueteDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.common.SettingViewerActivity;

import java.io.IOException;

/**
 * MgvGLSurfaceViewへの操作をメッセージとして受け取り、ロックを取った上で順に処理するHandlerクラス
 */
public class MgvGLSurfaceView$GLHandler extends Handler {

    public int stateIdle = 0;
    public int stateRunning = 1;
    public int statePaused = 2;

    /**
     * Set when a video request arrives while the view is in mode 1. resumePendingVideo re-queues
     * message 29 only while this is true, and a successful launch clears it.
     */
    private boolean videoPending = false;
    /**
     * The video fields are written by playFullVideo or playInlineVideo and read by message 29. The
     * position and size are native coordinates and are converted to display coordinates only when
     * the inline activity is launched.
     */
    private int videoX;
    private int videoY;
    private int videoWidth;
    private int videoHeight;
    private boolean videoCenterX;
    private boolean inlineVideo;
    private boolean videoControllable;
    private String videoFileName;
    private String subtitleFileName;
    /**
     * playInlineVideo does not write playMode, so an inline launch passes on whatever mode the
     * last playFullVideo stored.
     */
    private int playMode;
    /**
     * Read by message 19, where only a value above 0 has any effect. It is reset to -1 there once
     * contents are present, but stays set if the purchase manager has no current contents.
     */
    int pendingPage = -1;

    /**
     * The input fields hold only the latest value from their sender and are read by the matching
     * message code. The pointer pair is shared by codes 7 and 8.
     */
    private int keyCode;
    private int moveX;
    private int moveY;
    private int tapX;
    private int tapY;
    private int magnifyX;
    private int magnifyY;
    private int pointerX;
    private int pointerY;
    /**
     * Passed to requestRenderFrame as the force flag when message 1 runs. The last requestRefresh
     * call before the message runs decides it.
     */
    private boolean refreshRequested;
    /**
     * View mode code applied by message 13. Message 47 sets it back to 0 when it switches the
     * native view to mode 0.
     */
    private int orientationCode;
    /**
     * Target page for the wide pane scaling codes 23 to 25, set by sendPageEvent.
     */
    private int pageIndex;
    /**
     * Both dialog infos are consumed and set to null when message 40 or 41 builds its dialog, so
     * another show call must supply new ones.
     */
    EndFunction$EnqueteDlgInfo enqueteInfo = null;
    EndFunction$EndFunctionDlgInfo endFunctionDlgInfo = null;
    String pendingTitle = null;
    private int pendingTouchX;
    private int pendingTouchY;
    /**
     * Starts at -1. Message 47 compares it with view.savedPageIndex to decide whether anything
     * changed.
     */
    private int pendingSlidePage = -1;
    String pendingSubtitle = null;
    int pendingCode = -1;
    String pendingLabel = null;
    /**
     * Passed unchanged to the end request listener by message 46.
     */
    private String pendingString = null;
    /**
     * Decides whether message 47 also moves the page control to the new page.
     */
    private boolean pendingPageFlag = false;

    /**
     * Chooses which of the two buy dialogs message 50 shows: true for buyDialog, false for
     * buyDialogAlt.
     */
    private boolean contentBuyFlag = false;

    /**
     * The slide fields are forwarded to nativeSetSlideContent in the order setSlideContent stores
     * them. Numbers 3 to 6 hold the point count, ppi and screen width and height.
     */
    private int slideParam0;
    private int slideParam1;
    private int slideParam2;
    private boolean slideFlag;
    private int slideParam3;
    private int slideParam4;
    private int slideParam5;
    private int slideParam6;
    private int mapId;
    String pendingAlertText;
    String urlToOpen;
    /**
     * 0 opens DefaultWebActivity, 2 opens MGMiniBrowserActivity, and any other value asks for
     * confirmation through a two-button dialog first.
     */
    private int urlMode;

    final MgvGLSurfaceView view;

    /** Store link kinds of showGroupDialog: the store top, one item, a search. */
    public final int codeStoreTop = 0;
    public final int codeStoreId = 1;
    public final int codeStoreSearch = 2;

    /**
     * The looper passed here decides which thread handleMessage runs on.
     */
    public MgvGLSurfaceView$GLHandler(MgvGLSurfaceView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    // 以下は値をクリアしてクリア後の値を返す
    static String access$500(MgvGLSurfaceView$GLHandler handler) {
        handler.urlToOpen = null;
        return null;
    }

    static String access$700(MgvGLSurfaceView$GLHandler handler) {
        handler.pendingAlertText = null;
        return null;
    }

    static String access$1000(MgvGLSurfaceView$GLHandler handler) {
        handler.pendingTitle = null;
        return null;
    }

    static String access$1100(MgvGLSurfaceView$GLHandler handler) {
        handler.pendingSubtitle = null;
        return null;
    }

    /**
     * -1 is the same value pendingCode starts with.
     */
    static int access$1400(MgvGLSurfaceView$GLHandler handler) {
        handler.pendingCode = -1;
        return -1;
    }

    static String access$1500(MgvGLSurfaceView$GLHandler handler) {
        handler.pendingLabel = null;
        return null;
    }

    /**
     * Cancelling before scheduling keeps at most one message 2 queued. For example, calls with
     * (10,20) and then (30,40) before the handler runs produce a single magnify event at (30,40).
     */
    public final void sendMagnifyChanged(int x, int y) {
        this.magnifyX = x;
        this.magnifyY = y;
        this.cancelMessage(2);
        this.scheduleMessage(2, 0);
    }

    public final void sendScrollChanged(int x, int y) {
        this.moveX = x;
        this.moveY = y;
        this.cancelMessage(3);
        this.scheduleMessage(3, 0);
    }

    public final void sendTapChanged(int x, int y) {
        this.tapX = x;
        this.tapY = y;
        this.cancelMessage(4);
        this.scheduleMessage(4, 0);
    }

    /**
     * Type 1 queues code 7 and any other type queues code 8. Both read the same pointer fields, so
     * if both are queued they see the last coordinates.
     */
    public final void sendPointerEvent(int x, int y, int type) {
        this.pointerX = x;
        this.pointerY = y;
        if (1 == type) {
            this.cancelMessage(7);
            this.scheduleMessage(7, 0);
        } else {
            this.cancelMessage(8);
            this.scheduleMessage(8, 0);
        }
    }

    /**
     * Handled by message 47, which does nothing when the page equals the one already recorded.
     */
    public final void changePage(int page, boolean changeViewSlider) {
        this.pendingSlidePage = page;
        this.pendingPageFlag = changeViewSlider;
        this.cancelMessage(47);
        this.scheduleMessage(47, 0);
    }

    /**
     * Message 50 does nothing while either buy dialog is already showing.
     */
    public final void contentBuyFlag(boolean isAbandon) {
        this.contentBuyFlag = isAbandon;
        this.cancelMessage(50);
        this.scheduleMessage(50, 0);
    }

    /**
     * Message 31 forwards the values to native code and then swaps the menus for the link list.
     */
    public final void setSlideContent(int beginOffset, int endOffset, int duration, boolean fast, int pointCount, int ppi, int screenWidth, int screenHeight) {
        this.slideParam0 = beginOffset;
        this.slideParam1 = endOffset;
        this.slideParam2 = duration;
        this.slideFlag = fast;
        this.slideParam3 = pointCount;
        this.slideParam4 = ppi;
        this.slideParam5 = screenWidth;
        this.slideParam6 = screenHeight;
        this.cancelMessage(31);
        this.scheduleMessage(31, 0);
    }

    public final void showEnquete(EndFunction$EnqueteDlgInfo enqueteInfo2) {
        this.enqueteInfo = enqueteInfo2;
        this.cancelMessage(41);
        this.scheduleMessage(41, 0);
    }

    /**
     * Both infos must be non-null when message 40 runs, or no EndFunction is built.
     */
    public final void showEndFunction(EndFunction$EndFunctionDlgInfo endFunDlgInfo, EndFunction$EnqueteDlgInfo enquete) {
        this.endFunctionDlgInfo = endFunDlgInfo;
        this.enqueteInfo = enquete;
        this.cancelMessage(40);
        this.scheduleMessage(40, 0);
    }

    public final void showAlert(String string) {
        this.pendingAlertText = string;
        this.cancelMessage(34);
        this.scheduleMessage(34, 0);
    }

    /**
     * The check looks for either scheme anywhere in the string. Anything else is dropped without a
     * message, and urlToOpen and urlMode keep their old values.
     */
    public final void openUrl(String url, int mode) {
        if (-1 != url.indexOf("http://") || -1 != url.indexOf("https://")) {
            urlToOpen = url;
            urlMode = mode;
            this.cancelMessage(30);
            this.scheduleMessage(30, 0);
        }
    }

    final public void showTitledDialog(String title, String subtitle) {
        this.pendingTitle = title;
        this.pendingSubtitle = subtitle;
        this.cancelMessage(44);
        this.scheduleMessage(44, 0);
    }

    final public void showGroupDialog(int code, String label) {
        this.pendingCode = code;
        this.pendingLabel = label;
        this.cancelMessage(45);
        this.scheduleMessage(45, 0);
    }

    public final void notifyRequest(String request) {
        this.pendingString = request;
        this.cancelMessage(46);
        this.scheduleMessage(46, 0);
    }

    /**
     * Shares message 29 with playInlineVideo, so a later call of either replaces a queued request.
     * The inlineVideo flag then picks the activity.
     */
    public final void playFullVideo(String file, String subtitle, int mode) {
        videoFileName = file;
        subtitleFileName = subtitle;
        playMode = mode;
        inlineVideo = false;
        this.cancelMessage(29);
        this.scheduleMessage(29, 0);
    }

    public final void playInlineVideo(int videoX, int videoY, int videoWidth, int videoHeight, boolean videoCenterX, boolean controllable, String file) {
        this.videoX = videoX;
        this.videoY = videoY;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoCenterX = videoCenterX;
        this.videoControllable = controllable;
        videoFileName = file;
        inlineVideo = true;
        this.cancelMessage(29);
        this.scheduleMessage(29, 0);
    }

    /**
     * Acts only in look-inside mode. It refreshes the purchase button and, on the look-inside tail
     * page for the current display mode, opens the buy dialog with isAbandon false.
     */
    private void onPageChanged(int pageIndex) {
        if (view.viewerActivity.isLookInside) {
            MGPageManager pager = view.viewerActivity.pageManager;
            view.viewerActivity.viewManager.getViewMenu().updatePurchaseButton();
            if (pager.isLookInsideTailPage(pageIndex, view.nativeGetDisplayMode())) {
                showContentBuyDialog(false);
            }
        }
    }

    /**
     * Cancelling message 1 removes any refresh still queued, because this call already asks for a
     * frame. In view mode 6 an unforced call changes nothing, not even the queue.
     */
    private void requestRenderFrame(boolean force) {
        // 強制指定時以外は表示モード6では再描画しない
        if (force || 6 != view.viewMode) {
            this.cancelMessage(1);
            // Below API level 5 no redraw is requested here.
            if (5 <= Build.VERSION.SDK_INT) {
                view.requestRender();
            }
        }
    }

    /**
     * Does nothing while either dialog is showing. Each dialog is built on first use for its flag
     * value and reused after that, so the arguments given at creation stay in effect.
     */
    private void showContentBuyDialog(boolean isAbandon) {
        if ((view.buyDialog == null || !view.buyDialog.isShowing())
                && (view.buyDialogAlt == null || !view.buyDialogAlt.isShowing())) {
            if (isAbandon) {
                if (view.buyDialog == null) {
                    view.buyDialog = new ContentBuyDlg(view.viewerActivity,
                            view.viewerActivity.contentId, isAbandon, view.viewerActivity.purchaseManager3,
                            view.viewerActivity.downloadManager, view.viewerActivity.downloadServiceManager, view.viewerActivity.fileManager, view.viewerActivity.databaseManager,
                            view.viewerActivity.syncManager, view.viewerActivity.networkConnection5, view.buyRequestListener, isAbandon);
                }
                view.buyDialog.show();
            } else {
                if (view.buyDialogAlt == null) {
                    view.buyDialogAlt = new ContentBuyDlg(view.viewerActivity,
                            view.viewerActivity.contentId, isAbandon, view.viewerActivity.purchaseManager3,
                            view.viewerActivity.downloadManager, view.viewerActivity.downloadServiceManager, view.viewerActivity.fileManager, view.viewerActivity.databaseManager,
                            view.viewerActivity.syncManager, view.viewerActivity.networkConnection5, view.buyRequestListener, isAbandon);
                }
                view.buyDialogAlt.show();
            }
        }
    }

    /**
     * Queues any code after msTime milliseconds, replacing a queued one. Message 28 uses it to
     * poll every 50 ms.
     */
    public final void sendWait(int msg, int msTime) {
        this.cancelMessage(msg);
        this.scheduleMessage(msg, msTime);
    }

    /**
     * The delay applies to the single coalesced message 1. A later call both moves the time and
     * replaces the force flag.
     */
    public final void requestRefresh(int msTime, boolean refreshFlag) {
        this.refreshRequested = refreshFlag;
        this.cancelMessage(1);
        this.scheduleMessage(1, msTime);
    }

    public final void sendOrientation(int i) {
        orientationCode = i;
        this.cancelMessage(13);
        this.scheduleMessage(13, 0);
    }

    public final void sendKeyEvent(int keyCode2) {
        this.keyCode = keyCode2;
        this.cancelMessage(6);
        this.scheduleMessage(6, 0);
    }

    /**
     * The first argument is used directly as the message code. The codes that read pageIndex are
     * 23, 24 and 25.
     */
    public final void sendPageEvent(int page, int targetPage) {
        pageIndex = targetPage;
        this.cancelMessage(page); // 引数がwhatそのものなので
        this.scheduleMessage(page, 0); // 即時
    }

    /**
     * Unlike the other senders it queues without cancelling first, and it does nothing unless a
     * video was held back in mode 1.
     */
    public final void resumePendingVideo() {
        if (videoPending) {
            this.scheduleMessage(29, 0);
        }
    }

    /**
     * Runs immediately on the calling thread instead of going through the queue, and takes neither
     * lock.
     */
    public final void shutdownRenderer() {
        view.viewerActivity.viewManager.hideMenus();
        view.viewerActivity.viewManager.setVisibleMode(8);
        view.viewerActivity.nativeManager.setViewMode(0);
    }

    public final void showMap(int mapId) {
        this.mapId = mapId;
        this.cancelMessage(33);
        this.scheduleMessage(33, 0);
    }

    /**
     * Sets view.pageIndex to -1 and then queues an immediate, unforced refresh.
     */
    public final void resetRendering() {
        view.pageIndex = -1;
        requestRefresh(0, false);
    }

    public final void sendTouchAt(int x, int y) {
        pendingTouchX = x;
        pendingTouchY = y;
        this.cancelMessage(39);
        this.scheduleMessage(39, 0);
    }

    /**
     * The Message carries only the code. Every argument travels in this handler's fields, which is
     * why each sender writes its fields before scheduling.
     */
    private void scheduleMessage(int what, long timeout) {
        this.sendMessageDelayed(this.obtainMessage(what), timeout);
    }

    /**
     * Removes every queued message with this code.
     */
    public final void cancelMessage(int page) {
        if (this.hasMessages(page)) {
            this.removeMessages(page);
        }
    }

    /**
     * The locks are taken in a fixed order, the shared static readLock first and then the view's
     * renderLock, and released in reverse in the finally blocks.
     */
    @Override
    public void handleMessage(Message msg) {
        MgvGLSurfaceView.readLock.lock();
        try {
            // A message that arrives before the surface is ready, or while the view is finishing,
            // is discarded and not retried.
            if (!view.surfaceReady.get() || view.finishing.get()) {
                return;
            }

            view.renderLock.lock();
            try {
                switch (msg.what) {
                    // Message 1 draws and then checks for a page change. It compares the native
                    // current page with view.savedPageIndex, and only on a change does it clean up
                    // dialogs and resync the page control. For example, a saved 10 and a native 11
                    // record 11 and run the updates once.
                    case 1: {
                        requestRenderFrame(this.refreshRequested);
                        // 表示ページ変更判定
                        int newPageIndex = view.viewerActivity.nativeManager.getCurrentPage();
                        if (newPageIndex != view.savedPageIndex) {
                            view.savedPageIndex = newPageIndex;
                            // Leaving the logical tail page closes an end function dialog that is
                            // showing and allowed to close. Setting endFunction to null lets
                            // message 40 build a new one later.
                            if (!view.viewerActivity.pageManager.isLogicalTailPage(newPageIndex, view.nativeGetDisplayMode())
                                    && view.endFunction != null && view.endFunction.canDismiss() && view.endFunction.isDialogShowing()) {
                                view.endFunction.dismissDialogs();
                                view.endFunction = null;
                            }
                            // Leaving the logical head page closes a showing enquete and drops it,
                            // so message 41 can create a new one.
                            if (!view.viewerActivity.pageManager.isLogicalHeadPage(newPageIndex, view.nativeGetDisplayMode())
                                    && view.enquete != null) {
                                EndFunction$Enquete.isAvailable();
                                if (view.enquete.isShowing()) {
                                    view.enquete.dismiss();
                                    view.enquete = null;
                                }
                            }
                            // Runs after savedPageIndex is updated, so a buy dialog opened here
                            // does not fire again for the same page.
                            onPageChanged(newPageIndex);
                            // ページコントロールの更新
                            view.viewerActivity.viewManager.getViewMenu().setCurrentPage(newPageIndex);
                        }
                        break;
                    }

                    case 2:
                        // Codes 2, 3, 4, 7 and 8 pass their own message code to
                        // nativeSetMouseEvent as the event type.
                        view.nativeSetMouseEvent(2, magnifyX, magnifyY);
                        requestRenderFrame(false);
                        break;

                    case 3:
                        view.nativeSetMouseEvent(3, moveX, moveY);
                        requestRenderFrame(false);
                        break;

                    case 4: {
                        view.nativeSetMouseEvent(4, tapX, tapY);
                        // A tap can turn the page inside native code, so the page control is
                        // resynced from the native current page.
                        int viewerCurrentPage = view.viewerActivity.nativeManager.getCurrentPage();
                        // ページコントロールの更新
                        view.viewerActivity.viewManager.getViewMenu().setCurrentPage(viewerCurrentPage);
                        requestRenderFrame(false);
                        break;
                    }

                    case 6:
                        // The Android key code is translated by SLIM.toNativeKeyCode before native
                        // code sees it.
                        view.viewerActivity.nativeManager.nativeSetKeyEvent(6, SLIM.toNativeKeyCode(keyCode));
                        requestRenderFrame(false);
                        break;

                    case 7:
                        view.nativeSetMouseEvent(7, pointerX, pointerY);
                        requestRenderFrame(false);
                        break;

                    case 8:
                        view.nativeSetMouseEvent(8, pointerX, pointerY);
                        requestRenderFrame(false);
                        break;

                    case 9:
                        requestRenderFrame(false);
                        break;

                    // Code 6 saves the resume page and stops all sound if sound was requested,
                    // then hides the menus. Code 10 locks the activity to portrait.
                    case 13:
                        if (6 == orientationCode) {
                            if (view.viewerActivity.soundManager.isPlayRequested()) {
                                view.saveResumePage(view.viewerActivity.nativeManager.getCurrentPage());
                                view.viewerActivity.soundManager.stopAll();
                            }
                            view.viewerActivity.viewManager.hideMenus();
                        } else if (10 == orientationCode) {
                            view.viewerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                        // The redraw is forced because an unforced request is skipped in view mode
                        // 6. It runs only when setViewMode reports success.
                        if (view.viewerActivity.nativeManager.setViewMode(orientationCode)) {
                            requestRenderFrame(true);
                        }
                        break;

                    case 14:
                        view.setContent();
                        break;

                    // With an even pendingPage above 0 in portrait (width less than height), the
                    // native page moves to pendingPage - 1. For example, 8 becomes 7. In every
                    // case with pendingPage above 0, the page control shows pendingPage - 1 and
                    // the page switcher opens.
                    case 19:
                        view.viewerActivity.viewManager.hideMenus();
                        if (view.viewerActivity.purchaseManager3 != null && view.viewerActivity.purchaseManager3.hasCurrentContents()) {
                            if (pendingPage > 0 && view.getWidth() < view.getHeight() && pendingPage % 2 == 0) {
                                view.viewerActivity.nativeManager.setCurrentPage(pendingPage - 1);
                            }

                            int currentPage = view.viewerActivity.nativeManager.getCurrentPage();
                            // The switcher is updated before the current page is set on it.
                            view.viewerActivity.viewManager.getViewMenu().updatePageSwitcher();
                            view.viewerActivity.viewManager.getViewMenu().setCurrentPage(currentPage);
                            if (pendingPage > 0) {
                                if (view.getWidth() >= view.getHeight() && pendingPage % 2 == 0) {
                                    view.viewerActivity.viewManager.getViewMenu().setCurrentPage(pendingPage - 1);
                                    view.viewerActivity.viewManager.getViewMenu().showPageSwitcher();
                                } else {
                                    view.viewerActivity.viewManager.getViewMenu().setCurrentPage(pendingPage - 1);
                                    view.viewerActivity.viewManager.getViewMenu().showPageSwitcher();
                                }
                            }
                            pendingPage = -1;
                        }
                        break;

                    // Codes 23, 24 and 25 start, update and finish wide pane scaling for the page
                    // stored by sendPageEvent.
                    case 23:
                        view.viewerActivity.nativeManager.startWidePaneScaling(pageIndex);
                        requestRenderFrame(false);
                        break;

                    case 24:
                        view.viewerActivity.nativeManager.setWidePaneScaling(pageIndex);
                        requestRenderFrame(false);
                        break;

                    case 25:
                        view.viewerActivity.nativeManager.finishWidePaneScaling(pageIndex);
                        requestRenderFrame(false);
                        break;

                    // Codes 26 and 27 scroll the simple view one step and then sync the page
                    // control with the page native code reports.
                    case 26: {
                        view.viewerActivity.nativeManager.nativeSimpleViewScrollLeft();
                        int page = view.viewerActivity.nativeManager.getCurrentPage();
                        view.viewerActivity.viewManager.getViewMenu().setCurrentPage(page);
                        requestRenderFrame(false);
                        break;
                    }

                    case 27: {
                        view.viewerActivity.nativeManager.nativeSimpleViewScrollRight();
                        int page = view.viewerActivity.nativeManager.getCurrentPage();
                        view.viewerActivity.viewManager.getViewMenu().setCurrentPage(page);
                        requestRenderFrame(false);
                        break;
                    }

                    // Polls: while access$2700(view) is false, the message re-queues itself every
                    // 50 ms. It draws once the check passes, or stops when the handler discards
                    // it.
                    case 28:
                        if (MgvGLSurfaceView.access$2700(view)) {
                            requestRenderFrame(false);
                        } else {
                            sendWait(28, 50);
                        }
                        break;

                    case 29:
                        // In view mode 1 no activity starts. The request is marked pending and a
                        // code 8 pointer event is sent at the video origin in display coordinates.
                        if (1 == view.viewMode) {
                            videoPending = true;
                            int x = view.viewerActivity.nativeManager.nativeTransformXCoordinateNative2Display(videoX);
                            int y = view.viewerActivity.nativeManager.nativeTransformYCoordinateNative2Display(videoY);
                            view.nativeSetMouseEvent(8, x, y);
                        } else {
                            view.viewerActivity.viewManager.hideMenus();
                            int req;
                            Intent intent;
                            if (inlineVideo) {
                                int x = view.viewerActivity.nativeManager.nativeTransformXCoordinateNative2Display(videoX);
                                int y = view.viewerActivity.nativeManager.nativeTransformYCoordinateNative2Display(videoY);
                                // When videoCenterX is false, x is shifted by half the simple view
                                // width. For example, a width of 800 adds 400.
                                if (!videoCenterX) {
                                    x += view.viewerActivity.nativeManager.nativeGetSimpleViewWidth() / 2;
                                }

                                int width = view.viewerActivity.nativeManager.nativeTransformWHCoordinateNative2Display(this.videoWidth);
                                int height = view.viewerActivity.nativeManager.nativeTransformWHCoordinateNative2Display(this.videoHeight);
                                // Request code 1 marks the inline player and 2 the full-screen
                                // player in startActivityForResult.
                                req = 1;

                                MgvGLSurfaceView.access$3300(view);

                                intent = new Intent(view.viewerActivity, MGInlineVideoActivity.class);
                                intent.putExtra("inline", true);
                                intent.putExtra("x_pos", x);
                                intent.putExtra("y_pos", y);
                                intent.putExtra("width", width);
                                intent.putExtra("height", height);
                                intent.putExtra("controllable", videoControllable);
                            } else {
                                req = 2;
                                intent = new Intent(view.viewerActivity, MGVideoActivity.class);
                            }

                            intent.putExtra("fname", videoFileName);
                            intent.putExtra("playmode", playMode);
                            // The subtitle extra is added only when a subtitle name is set.
                            if (null != subtitleFileName) {
                                intent.putExtra("subtitle_fname", subtitleFileName);
                            }
                            view.viewerActivity.startActivityForResult(intent, req);
                            // Clearing these after the launch means a later resumePendingVideo
                            // call queues nothing.
                            videoFileName = null;
                            subtitleFileName = null;
                            videoPending = false;
                        }
                        requestRenderFrame(false);
                        break;

                    case 30:
                        if (urlMode == 0) {
                            Intent webIntent = new Intent(view.viewerActivity, DefaultWebActivity.class);
                            webIntent.setData(Uri.parse(urlToOpen));
                            MgvGLSurfaceView.access$3300(view);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fullscreen", true);
                            webIntent.putExtra("extra", bundle);
                            view.viewerActivity.startActivity(webIntent);
                            // urlToOpen is cleared only after a launch. In the dialog branch it
                            // stays set while the dialog is open.
                            urlToOpen = null;
                        } else if (2 == urlMode) {
                            Intent browserIntent = new Intent(view.viewerActivity, MGMiniBrowserActivity.class);
                            browserIntent.putExtra("url", urlToOpen);
                            MgvGLSurfaceView.access$3300(view);
                            view.viewerActivity.startActivity(browserIntent);
                            urlToOpen = null;
                        } else {
                            // The dialog text is formatted from string resources. If the dialog
                            // manager returns null, the listener's onCancel is called directly so
                            // the cancel path still runs. Codes 34, 44 and 45 follow the same
                            // pattern.
                            MGDialogManager.TwinBtnAlertDlgListenerWithCancel openUrlListener = new UrlOpenListener(this);
                            if (MGDialogManager.showTwinButtonDialogWithCancel(view.viewerActivity,
                                    String.format(view.viewerActivity.getString(2131231048), view.viewerActivity.getString(2131231049)),
                                    view.viewerActivity.getString(2131231021), view.viewerActivity.getString(2131231022), true, openUrlListener) == null) {
                                openUrlListener.onCancel();
                            }
                        }
                        requestRenderFrame(false);
                        break;

                    // Native slide content is set before the menus are replaced by the link list.
                    case 31:
                        view.viewerActivity.nativeManager.nativeSetSlideContent(slideParam0, slideParam1, slideParam2, slideFlag, slideParam3, slideParam4, slideParam5, slideParam6);
                        view.viewerActivity.viewManager.hideMenus();
                        view.viewerActivity.viewManager.showLinkList();
                        requestRenderFrame(false);
                        break;

                    // Calls the viewer activity's onPause directly.
                    case 32:
                        view.viewerActivity.onPause();
                        break;

                    // Needs current contents and a map file named "map" plus the contents id that
                    // both exists and passes checkFileSum. Otherwise nothing opens, but a frame is
                    // still requested.
                    case 33: {
                        ContentsInfo info = view.viewerActivity.purchaseManager3.getCurrentContents();
                        if (null != info) {
                            String mapFileName = view.viewerActivity.purchaseManager3.getContentsFilePath("map" + info.contentsId, false);
                            if (MGFileManager.fileExists(mapFileName) && view.viewerActivity.checkFileSum(mapFileName)) {
                                try {
                                    Intent mapIntent = new Intent(view.viewerActivity, MGMapViewActivity.class);
                                    mapIntent.putExtra("id", mapId);
                                    byte[] data = view.viewerActivity.fileManager.readFileBytes(mapFileName);
                                    // The file bytes are decrypted by the native manager, then
                                    // passed as a String built with the platform default charset,
                                    // together with mapId. Request code 4 is used.
                                    data = view.viewerActivity.nativeManager.decryptContentData(data);
                                    mapIntent.putExtra("mapdata", new String(data));
                                    view.viewerActivity.startActivityForResult(mapIntent, 4);
                                } catch (IOException e) {
                                }
                            }
                        }
                        requestRenderFrame(false);
                        break;
                    }

                    case 34: {
                        MGDialogManager.TwinBtnAlertDlgListenerWithCancel showErrorListener = new DialSwitchListener(this);
                        if (MGDialogManager.showTwinButtonDialogWithCancel(view.viewerActivity,
                                String.format(view.viewerActivity.getString(2131231048), view.viewerActivity.getString(2131231052)),
                                view.viewerActivity.getString(2131231021), view.viewerActivity.getString(2131231022), true, showErrorListener) == null) {
                            showErrorListener.onCancel();
                        }
                        requestRenderFrame(false);
                        break;
                    }

                    // Resets the purchase manager's page state and refreshes the view manager,
                    // without requesting a frame.
                    case 35:
                        view.viewerActivity.purchaseManager3.resetPageState();
                        view.viewerActivity.viewManager.refresh();
                        break;

                    case 38: {
                        // GL pause use is turned off before the settings activity starts.
                        // setSourceActivity gives that activity the viewer to refer back to.
                        view.setUseGLPause(false);

                        Intent setting = new Intent();
                        // 設定画面の起動
                        setting.setClass(view.viewerActivity, SettingViewerActivity.class);
                        setting.putExtra("data", 2131034116);
                        setting.putExtra("asDialog", true);
                        setting.putExtra("SHOW_SOUND_SETTINGS", view.viewerActivity.soundManager.isPlayRequested());
                        SettingViewerActivity.setSourceActivity(view.viewerActivity);
                        view.viewerActivity.startActivity(setting);
                        requestRenderFrame(false);
                        break;
                    }

                    // Builds an ACTION_UP event at the stored point and offers it to the menu root
                    // view first.
                    case 39: {
                        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, pendingTouchX, pendingTouchY, 0);

                        // If the menus do not consume the touch, native code is asked for the page
                        // under x. A -1 result queues the same touch again, so it repeats on later
                        // passes until the menus take it or a page is found.
                        if (!view.viewerActivity.viewManager.getViewMenu().getRootView().dispatchTouchEvent(event)) {
                            int target = view.viewerActivity.nativeManager.nativeGetEventTargetPage((int) event.getX());
                            if (-1 == target) {
                                sendTouchAt(pendingTouchX, pendingTouchY);
                            }
                        }
                        break;
                    }

                    // An EndFunction is built only when none exists and both infos are present.
                    // The display mode is not checked here.
                    case 40:
                        if (view.endFunction == null && endFunctionDlgInfo != null && enqueteInfo != null) {
                            // While the contents list is updating, an observer is registered and
                            // the infos are kept, so a later message 40 can build the dialog once
                            // the list is ready.
                            if (view.viewerActivity.purchaseManager3.isContentsListUpdating()) {
                                // 準備完了後に改めて表示する
                                view.viewerActivity.purchaseManager3.addObserver(new EndFunctionReadyObserver(this));
                                break;
                            }
                            String deviceid = ((PBApplication) view.viewerActivity.getApplication()).getDeviceIdString();
                            view.endFunction = new EndFunction(view.viewerActivity,
                                    view.viewerActivity.purchaseManager3.getCurrentContents(),
                                    true, view.endRequestListener, view.viewerActivity.databaseManager, view.viewerActivity.purchaseManager3, view.viewerActivity.downloadServiceManager, view.viewerActivity.fileManager,
                                    view.viewerActivity.downloadManager, view.viewerActivity.syncManager, view.viewerActivity.networkConnection5, endFunctionDlgInfo, enqueteInfo, deviceid);

                            view.endFunction.setCancelListener(new ContentBuyCancelListener(this));
                            endFunctionDlgInfo = null;
                            enqueteInfo = null;
                        }
                        // Also reshows an existing EndFunction that is not currently showing, and
                        // queues an immediate refresh through view.glHandler.
                        if (view.endFunction != null && !view.endFunction.isDialogShowing()) {
                            view.endFunction.showDialog();
                            view.glHandler.requestRefresh(0, false);
                        }
                        break;

                    // Same build-once-then-show pattern as message 40, but it needs only
                    // enqueteInfo and does not wait on the contents list.
                    case 41:
                        if (view.enquete == null && enqueteInfo != null) {
                            view.enquete = new EndFunction$Enquete(view.viewerActivity, view.endRequestListener, enqueteInfo, true);
                            view.enquete.setCancelListener(new EnqueteCancelListener(this));
                            enqueteInfo = null;
                        }
                        if (view.enquete != null && !view.enquete.isShowing()) {
                            view.enquete.show();
                        }
                        break;

                    case 44: {
                        MGDialogManager.TwinBtnAlertDlgListenerWithCancel showTitledListener = new ViewerSwitchListener(this);
                        if (MGDialogManager.showTwinButtonDialogWithCancel(view.viewerActivity,
                                String.format(view.viewerActivity.getString(2131231048), view.viewerActivity.getString(2131231050)),
                                view.viewerActivity.getString(2131231021), view.viewerActivity.getString(2131231022), true, showTitledListener) == null) {
                            showTitledListener.onCancel();
                        }
                        break;
                    }

                    case 45: {
                        MGDialogManager.TwinBtnAlertDlgListenerWithCancel showGroupListener = new StoreSwitchListener(this);
                        if (MGDialogManager.showTwinButtonDialogWithCancel(view.viewerActivity,
                                String.format(view.viewerActivity.getString(2131231048), view.viewerActivity.getString(2131231051)),
                                view.viewerActivity.getString(2131231021), view.viewerActivity.getString(2131231022), true, showGroupListener) == null) {
                            showGroupListener.onCancel();
                        }
                        break;
                    }

                    case 46:
                        view.endRequestListener.handlePurchaseUrl(pendingString);
                        break;

                    case 47:
                        // Example: savedPageIndex 5 and pendingSlidePage 9. onPageChanged(9) runs
                        // first, then 9 is recorded and set as the native page.
                        if (pendingSlidePage != view.savedPageIndex) {
                            onPageChanged(pendingSlidePage);
                            view.savedPageIndex = pendingSlidePage;
                            view.viewerActivity.nativeManager.setCurrentPage(pendingSlidePage);
                            // orientationCode follows the view only when the switch to mode 0
                            // succeeds, so a later message 13 starts from the mode actually in
                            // use.
                            if (view.viewMode != 0 && view.viewerActivity.nativeManager.setViewMode(0)) {
                                orientationCode = 0;
                            }
                            // Without the flag, the page control is left where it is.
                            if (pendingPageFlag) {
                                view.viewerActivity.viewManager.getViewMenu().setCurrentPage(pendingSlidePage);
                            }
                            requestRenderFrame(false);
                        }
                        break;

                    case 48: {
                        MGDialogManager manager = new MGDialogManager(view.viewerActivity);
                        // The loading display runs as a task posted to view.glHandler, not inside
                        // this locked dispatch.
                        view.glHandler.post(new ShowLoadingRunnable(this, manager));
                        break;
                    }

                    case 50:
                        showContentBuyDialog(contentBuyFlag);
                        break;

                    // Codes with no case here are ignored.
                    default:
                        break;
                }
            } finally {
                // Released before readLock so the unlock order mirrors the lock order.
                view.renderLock.unlock();
            }
        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }
}
