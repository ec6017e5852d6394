/*
 * Manages the per-page software layers: decrypted JSON lists of click, double-tap, long-tap,
 * onload and delegate events, each bound to an action such as a text popup, slideshow, page jump,
 * video, sound, web, map, phone, tweet, content jump or store. loadPage resets state and starts an
 * MGLayerLoader thread, which reads the page file, parses it through the static LayerParser
 * registry in appendLayerItems, and posts the list to loadHandler. loadHandler drops stale results
 * and hands the list to the native viewer. dispatchEvent then runs the first matching enabled
 * item. On the logical head and tail pages, fixed onload or delegate sequences are read as enquete
 * and end-menu settings; loadContentLayer resolves the next content first, and deferredPending
 * holds the end menu until that finishes.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EnqueteDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$NextContentTaskBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGLayerView {
    /**
     * Set by casting the constructor's Context, so constructing this with any Context that is not
     * an MGViewerActivity throws ClassCastException.
     */
    final MGViewerActivity activity;

    private boolean ready = false;

    /** 現在のビュアーのページで有効なソフトウェアレイヤーの一覧 */
    ArrayList layerItems = null;
    /** 現在のビュアーのページ */
    int currentPage = -1;
    /* 前回loadPage()を呼んだ時のビューモードを記録しておく変数 */
    private int lastDisplayMode = -1;
    /** 現在アクティブなタッチイベントのMGLayerItem */
    int activeItemIndex = -1;

    /**
     * Becomes true when an onload dispatch finds no enabled onload item left, or through
     * markOnloadPending. Touch items only fire while it is true, and head/tail end processing only
     * runs while it is false. loadPage clears it only when the page changes under an unchanged
     * display mode.
     */
    private boolean onloadPending = false;

    /**
     * True only after a loader delivered a non-empty item list. The onClick, onDoubleTap and
     * onLongTap gates read it, and reset clears it.
     */
    private boolean active;
    /**
     * Set only through markLayerReady and cleared by reset, so every loadPage starts with it false
     * until a caller marks it again.
     */
    private volatile boolean layerReady = false;
    /**
     * Number of loader threads started but not yet finished. loadPage increments it and
     * MGLayerLoader.run decrements it, both while holding the lock on this view. waitForLoaders
     * spins until it reaches zero.
     */
    volatile int pendingLoaders = 0;

    /** 「次の雑誌」情報 */
    volatile String nextContentInfo = null;
    /**
     * Cleared when loadContentLayer starts. It is set true on each of its exits except a failed
     * checksum, and by the next-content listener. handleEndItems reads true as "the next-content
     * check has finished" and false as "still pending", in which case it defers the end menu.
     */
    volatile boolean nextContentError = false;
    /**
     * Set by handleEndItems when the end menu must wait for the next-content check.
     * processDeferredItems consumes it once.
     */
    private volatile boolean deferredPending = false;
    /**
     * Holds the task started by loadContentLayer when the end menu's target is "next".
     */
    private volatile PrepareNextContentTask nextContentTask = null;

    private final MGPurchaseContentsManager purchaseManager;

    /**
     * The view starts inactive with an empty item list; items only arrive after loadPage and the
     * loader's handler message.
     */
    public MGLayerView(Context context, MGPurchaseContentsManager purchaseManager) {
        activity = (MGViewerActivity) context;
        active = false;
        layerItems = new ArrayList();
        this.purchaseManager = purchaseManager;

        ready = true;
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this view. Loader threads post here, and the item list is only swapped in on that thread.
     */
    final Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MGLayerLoader worker = (MGLayerLoader) msg.obj;

            // Loader threads can finish after loadPage has moved on. For example, a loader for
            // page 4 that reports after loadPage(6) is ignored here, so stale items never reach
            // the native viewer.
            if (currentPage != worker.page) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // ソフトウェレイヤー情報の取得が完了した
                    layerItems = worker.getLayerItems();
                    // Message code 0 is sent by a loader that finished without an exception. An
                    // empty list is treated like a failed load rather than an active layer.
                    if (layerItems.size() > 0) {
                        // ソフトウェアレイヤー情報が空でないならばレイヤー有効にする
                        active = true;
                        // The new list has new indices, so any index pointing into the old list
                        // must be dropped.
                        activeItemIndex = -1;

                        // ビューアにソフトウェアレイヤーのことを通知する
                        if (activity.nativeManager.nativeLayerViewSetLayerItems(layerItems.toArray(), worker.page)) {
                            // Redraw only when the native side accepted the items for this page.
                            activity.glSurface.glHandler.requestRefresh(0, false);
                        }
                    } else {
                        // ソフトウェアレイヤー情報が空だった場合はレイヤーの読み込みができていないのと同じ扱いとする
                        onLoadFailed();
                    }
                    break;
                // Message code 1 means the loader threw. layerItems is not replaced here, so the
                // list cleared by reset stays empty and the layer remains inactive.
                case 1:
                    // ソフトウェアレイヤー情報の取得時に例外が発生した場合
                    // エラーダイアログを表示して終わり
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.error_message_soft_layer).setPositiveButton(
                            android.R.string.ok, null);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    // The error dialog cannot be dismissed with the back key and is registered
                    // with the dialog manager before it is shown.
                    MGDialogManager.disableBackKey(dialog);
                    MGDialogManager.registerDialog(dialog, activity);
                    dialog.show();
                    activeItemIndex = -1;
                    break;
            }

        }
    };

    /**
     * One background thread per loadPage call. It fills its own list and passes itself as the
     * Message object, so the handler can compare its page with currentPage before adopting the
     * list.
     */
    static class MGLayerLoader extends Thread {
        final MGLayerView view;
        ArrayList layerItems = new ArrayList();
        int page;

        public MGLayerLoader(MGLayerView layerView, int page) {
            this.view = layerView;
            this.page = page;

            this.setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * removeMessages drops every queued message with the same code, not only this loader's, so
         * at most one pending result of each code waits in the queue.
         */
        private void sendResult(int type) {
            // 保留中のメッセージを無効にする
            view.loadHandler.removeMessages(type);
            view.loadHandler.sendMessage(view.loadHandler.obtainMessage(type, this));
        }

        /**
         * A missing file or a failed checksum adds nothing and is not an error. Read, decrypt and
         * JSON errors propagate to run and become message code 1.
         */
        private void loadLayerPage(int page) throws IOException, JSONException {
            // ページのコンテンツデータを読み見込む
            String path = view.activity.purchaseManager3.getPageFileByType(page, 5);
            if (view.activity.fileManager.fileExists(path)) {
                if (view.activity.checkFileSum(path)) {
                    byte[] data = view.activity.fileManager.readFileBytes(path);
                    // コンテンツデータの暗号化を解除する
                    byte[] uncrypted = view.activity.nativeManager.decryptContentData(data);
                    // Onload items whose action is not a media action are kept only on the logical
                    // head or tail page, where they form the enquete and end-menu sequences. On
                    // other pages appendLayerItems drops them.
                    boolean onloadOrDelegate = view.activity.pageManager.isLogicalTailPage(page, view.activity.glSurface.nativeGetDisplayMode())
                            || view.activity.pageManager.isLogicalHeadPage(page, view.activity.glSurface.nativeGetDisplayMode());
                    MGLayerView.appendLayerItems(uncrypted, page, layerItems, onloadOrDelegate);
                }
            }
        }

        /**
         * Returns the live list, not a copy; the handler stores it directly in layerItems.
         */
        public final ArrayList getLayerItems() {
            return layerItems;
        }

        @Override
        public void run() {
            setName("MGLayerItemLoader - " + page);

            try {
                // When the screen is wider than it is tall, page+1 is parsed before page, so its
                // items come first. dispatchEvent picks the first match, so page+1 items win
                // overlaps. For example, loadPage(10) in landscape loads page 11 and then page 10.
                if (view.activity.getScreenHeight() < view.activity.getScreenWidth()) {
                    // 左ページのイベント情報を読み込む
                    loadLayerPage(page + 1);
                }

                // 右ページのイベント情報を読み込む
                loadLayerPage(page);

                // ソフトウェアレイヤー情報の読み込みに成功したことを通知する
                sendResult(0);
            } catch (Exception e) {
                // Any exception, even one on the second page after the first page succeeded,
                // reports code 1, and the partial list is not used.
                e.printStackTrace();
                // ソフトウェアレイヤー情報の読み込み中に例外が発生したことを通知する
                sendResult(1);
            }
            // The counter is decremented after the result is posted, in both the success and
            // exception paths, and under the same lock loadPage uses to increment it.
            synchronized (view) {
                view.pendingLoaders--;
            }
        }
    }

    /** 次の雑誌情報を準備するタスク */
    public static class PrepareNextContentTask extends EndFunction$NextContentTaskBase {
        /**
         * May be null, in which case onPostExecute delivers nothing.
         */
        private final OnResultListener listener;

        public PrepareNextContentTask(Context context, MGPurchaseContentsManager purchaseManager, String viewerId, OnResultListener listener) {
            super(context, purchaseManager, viewerId);
            this.listener = listener;
        }

        /**
         * Converts the Long result code to an int and forwards it together with the inherited
         * nextContentId; the listener treats 0 as success.
         */
        @Override
        protected void onPostExecute(Long result) {
            Long resultCode = (Long) result;
            if (listener != null) {
                listener.onResult(resultCode.intValue(), nextContentId);
            }
        }

        public interface OnResultListener {
            public void onResult(int resultCode, String contentId);
        }
    }

    /**
     * Preloads the logical tail page's layer file independently of loadPage and reads the end-menu
     * settings from it. If the target is "next", it resolves the next content asynchronously;
     * otherwise it marks the check finished. In both cases it then replays any end menu that
     * handleEndItems deferred.
     */
    public void loadContentLayer() {
        this.nextContentError = false;
        final ArrayList list = new ArrayList();

        int page = activity.pageManager.getLogicalTailPage();
        String path = activity.purchaseManager3.getPageFileByType(page, 5);
        // No layer file means there is no end menu to wait for, so the check is marked finished.
        if (!activity.fileManager.fileExists(path)) {
            // レイヤーデータが存在しないので終わり
            this.nextContentError = true;
            return;
        }

        // レイヤー情報のチェックサムが破損していないことを確認する
        if (activity.checkFileSum(path) == false) {
            // チェックサムが異常な場合は処理続行しない
            return;
        }

        // A failed checksum returns before this point without setting nextContentError, so an end
        // menu deferred by handleEndItems stays deferred.
        byte[] data;
        try {
            data = activity.fileManager.readFileBytes(path);
        } catch (IOException e) {
            e.printStackTrace();
            this.nextContentError = true;
            return;
        }
        // The file content is encrypted; the native manager returns the plain JSON bytes.
        byte[] endUncrypted = activity.nativeManager.decryptContentData(data);
        try {
            // parseLayerItems keeps every onload item regardless of action, so the end-menu
            // sequence survives parsing.
            list.addAll(parseLayerItems(endUncrypted, page));
        } catch (JSONException e) {
            e.printStackTrace();
            this.nextContentError = true;
            return;
        }

        // Works on this private list, not layerItems. Only targetId from the parse is used here,
        // and the enquete info is discarded.
        EndFunction$EndFunctionDlgInfo info = new EndFunction$EndFunctionDlgInfo();
        parseEndFunctionItems(list, info, new EndFunction$EnqueteDlgInfo());
        // The comparison ignores case, so "Next" or "NEXT" also start the lookup. targetId is null
        // when item 0's string was "null" or empty.
        if (info.targetId != null && info.targetId.toLowerCase().equals("next")) {
            // The listener captures the tail-page list built above so the deferred end menu can be
            // replayed from it.
            nextContentTask = new PrepareNextContentTask(activity, purchaseManager, activity.appId,
                new PrepareNextContentTask.OnResultListener() {
                @Override
                public final void onResult(int resultCode, String contentId) {
                    // Marks the check finished before nextContentInfo is set. nextContentInfo
                    // becomes the content id only when the purchase manager knows it as an online
                    // item; otherwise it becomes an empty string, which handleEndItems then uses
                    // as targetId.
                    nextContentError = true;
                    if (resultCode == 0) {
                        if (MGPurchaseContentsManager.getOnlineContentsItem(contentId) != null) {
                            nextContentInfo = contentId;
                        } else {
                            nextContentInfo = "";
                        }
                    } else {
                        nextContentInfo = "";
                    }

                    // Replays the end menu that a tail-page onload deferred while the lookup was
                    // running.
                    processDeferredItems(list);
                }
            });
            // Passes the currently opened content id as the task's only argument.
            nextContentTask.execute(new String[]{activity.contentId});
        } else {
            // No "next" target means nothing to look up, so the check finishes immediately and any
            // deferred end menu is shown now.
            this.nextContentError = true;
            processDeferredItems(list);
        }
    }

    /** 最後のページで処理できなかった（次雑誌情報取得イベントを外せなかった）「終了」イベント群を処理する */
    final void processDeferredItems(ArrayList list) {
        // The flag is cleared before anything else, so a deferred end menu is replayed at most
        // once even if the activity is finishing.
        if (deferredPending) {
            deferredPending = false;
            if (activity.isFinishing()) {
                return;
            }
            // The end menu is shown only if the reader is still on the logical tail page; after
            // leaving it, the deferred menu is simply dropped.
            if (activity.pageManager.isLogicalTailPage(activity.nativeManager.getCurrentPage(), activity.glSurface.nativeGetDisplayMode())) {
                handleEndItems(list);
            }
        }
    }

    /**
     * Resets the layer for a new page or display mode and starts a loader. reset runs in both
     * branches; only the onload-pending flag depends on the branch.
     */
    public final void loadPage(int centerPage) {
        int viewMode = activity.glSurface.nativeGetDisplayMode();
        // ページが切り替わり、ビューモードが変わっていない場合はオンロード待ち状態も解除する
        if (centerPage != currentPage && lastDisplayMode == viewMode) {
            onloadPending = false;
            reset();
        } else {
            reset();
        }

        // In native view mode 6 no loader starts, and currentPage and lastDisplayMode keep their
        // previous values.
        if (activity.nativeManager.nativeGetViewMode() == 6) {
            // ビューモードが6の場合はソフトウェアレイヤー情報を読み込ませない
            onLoadFailed();
            return;
        }

        // These are recorded before the loader starts so the handler's page check and the next
        // loadPage comparison see the new values.
        currentPage = centerPage;
        lastDisplayMode = viewMode;
        // レイヤー情報を読み込むスレッドを起動する
        Thread worker = new MGLayerLoader(this, currentPage);
        // Incremented before start so that waitForLoaders cannot observe zero while this thread is
        // about to run.
        synchronized (this) {
            pendingLoaders++;
        }
        worker.start();
    }

    /**
     * Stops sound channel 4. It is used when a load yields no items, when view mode 6 skips
     * loading, and when a dispatch finds no matching item.
     */
    final void onLoadFailed() {
        activity.soundManager.stopChannel(4);
    }

    /** 指定のアクションが終了したときに、アクティブなオンロードレイヤーを解除する */
    public final void onActionCompleted(int action) {
        // Clears the active onload item only when the completed action code equals its action. A
        // completion for another action leaves it active, and the next onload dispatch cannot
        // restart it.
        if (-1 != activeItemIndex) {
            MGLayerItem item = (MGLayerItem) layerItems.get(activeItemIndex);
            if (item.action == action) {
                if (4 == item.event_type) {
                    item.enable = false;
                }
                activeItemIndex = -1;
            }
        }
    }

    public final boolean isLayerReady() {
        return layerReady;
    }

    public final void markLayerReady() {
        layerReady = true;
    }

    /** ソフトウェアレイヤーが有効になっているかを返す */
    public final boolean isActive() {
        return active;
    }

    /**
     * Lets callers enable touch items directly without waiting for an onload pass that finds
     * nothing.
     */
    public final void markOnloadPending() {
        onloadPending = true;
    }

    public final boolean isOnloadPending() {
        return onloadPending;
    }

    /***
     * ソフトウェアレイヤーを無効化する.
     */
    public final void reset() {
        // Clears the Java list in place and the native copy, so a list the handler adopted from a
        // loader is emptied too.
        active = false;
        activeItemIndex = -1;
        layerItems.clear();
        layerReady = false;
        activity.nativeManager.nativeLayerViewClearLayerItems();
    }

    /**
     * Yields in a loop instead of blocking. It returns once every started loader has run its
     * decrement in run.
     */
    public final void waitForLoaders() {
        while (pendingLoaders > 0) {
            Thread.yield();
        }
    }

    /**
     * Event type 1 is the code appendLayerItems gives to "click" layers; 2 and 3 below match
     * "double_tap" and "long_tap".
     */
    public final boolean onClick(MotionEvent event) {
        if (!active) {
            return false;
        }

        return dispatchEvent(1, event);
    }

    public final boolean onDoubleTap(MotionEvent event) {
        if (!active) {
            return false;
        }

        return dispatchEvent(2, event);
    }

    public final boolean onLongTap(MotionEvent event) {
        if (!active) {
            return false;
        }

        return dispatchEvent(3, event);
    }

    /**
     * Finds the first layer item matching the event and runs its action. For onload (type 4) it
     * also triggers end-menu or enquete handling on the head or tail page. It returns true when an
     * action was started; for onload it returns false for non-media actions and when nothing
     * matched.
     */
    public final boolean dispatchEvent(int eventType, MotionEvent event) {
        // Read before the active check because the head and tail tests need its scrollMode.
        ContentsInfo info = activity.purchaseManager3.getCurrentContents();
        if (active) {
            // タッチされたページの取得
            int page = -1;
            // イベントのX座標
            int x = -1;
            // イベントのY座標
            int y = -1;
            // A null event, as used for onload, leaves page at -1, so no touch item can pass the
            // page test below.
            if (event != null) {
                // The page is derived from the raw display X; the coordinates are converted into
                // the native page space that the layer areas use.
                page = activity.nativeManager.nativeGetEventTargetPage((int)event.getX());
                x = activity.nativeManager.nativeTransformXCoordinateDisplay2Native((int)event.getX());
                y = activity.nativeManager.nativeTransformYCoordinateDisplay2Native((int)event.getY());
            }

            // 最初のページ判定 lookInside=true以外
            boolean isLogicalHeadPageFromRightOpen = !activity.isLookInside && info.scrollMode == 1 && activity.pageManager.isLogicalHeadPage(activity.nativeManager.getCurrentPage(), activity.glSurface.nativeGetDisplayMode());
            // In scrollMode 0 the head test is simply current page 0 or 1 instead of asking the
            // page manager. Both head tests are off in look-inside mode.
            boolean isLogicalHeadPageFromLeftOpen = !activity.isLookInside && info.scrollMode == 0 && activity.nativeManager.getCurrentPage() <= 1;
            boolean isLogicalHeadPage = isLogicalHeadPageFromRightOpen || isLogicalHeadPageFromLeftOpen;
            // 最後のページ判定 lookInside=true以外
            boolean isLogicalTailPageFromRightOpen = !activity.isLookInside && info.scrollMode == 1 && activity.pageManager.isLogicalTailPage(activity.nativeManager.getCurrentPage(), activity.glSurface.nativeGetDisplayMode());
            // Both tail tests use the same page-manager check and differ only in scrollMode, so
            // the tail is detected in scrollMode 0 or 1 outside look-inside mode.
            boolean isLogicalTailPageFromLeftOpen = !activity.isLookInside && info.scrollMode == 0 && activity.pageManager.isLogicalTailPage(activity.nativeManager.getCurrentPage(), activity.glSurface.nativeGetDisplayMode());
            boolean isLogicalTailPage = isLogicalTailPageFromRightOpen || isLogicalTailPageFromLeftOpen;

            // オンロード待ち状態になる前のオンロードイベントで、最初のページならアンケート、最後のページなら「終了」イベントを処理する
            if (!onloadPending && 4 == eventType) {
                // parseEnqueteItems disables the three enquete items when it succeeds, so the loop
                // below cannot pick them again.
                if (isLogicalHeadPage) {
                    EndFunction$EnqueteDlgInfo enqueteInfo;
                    enqueteInfo = new EndFunction$EnqueteDlgInfo();
                    if (parseEnqueteItems(layerItems, enqueteInfo)) {
                        activity.glSurface.glHandler.showEnquete(enqueteInfo);
                    }
                } else if (isLogicalTailPage) {
                    // Uses the live layerItems; a successful parse disables the end-menu items
                    // there.
                    handleEndItems(layerItems);
                }
            }

            // レイヤー情報のループを回す
            boolean hasAction = false;
            // Items are scanned in list order and the first actionable one wins, so the loader's
            // page order decides overlaps.
            MGLayerItem item = null;
            int index = 0;
            while (index < layerItems.size()) {
                item = (MGLayerItem) layerItems.get(index);
                boolean actionable = false;
                if (eventType == item.event_type) {
                    // Onload items only need to be enabled. Touch items are not checked against
                    // enable, so a touch item can fire on every tap.
                    if (4 == eventType) {
                        // レイヤーがオンロードイベントレイヤーの場合は何もせず、単に有効であることを確認すれば十分
                        actionable = item.enable;
                    } else {
                        // タッチイベントはオンロード待ち状態のときだけ、レイヤーのページと範囲内で処理する
                        if (onloadPending) {
                            // Bounds are inclusive. With area_x 100 and area_w 50, x = 100 through
                            // 150 match and 151 does not; y is tested the same way.
                            if (page == -1 || page != item.event_page) {
                                actionable = false;
                            } else if (x < item.area_x || (item.area_x + item.area_w) < x) {
                                actionable = false;
                            } else if (y < item.area_y || (item.area_y + item.area_h) < y) {
                                actionable = false;
                            } else {
                                actionable = true;
                            }
                        } else {
                            actionable = false;
                        }
                    }
                }
                if (actionable) {
                    // 有効なレイヤーが見つかった場合はループを抜ける
                    item.enable = false;
                    hasAction = true;
                    break;
                }
                index++;
            }
            if (hasAction) {
                if (4 == eventType) {
                    // An item already marked active is not started again.
                    if (index == activeItemIndex) {
                        return false;
                    } else {
                        // Non-media onload items, such as the parts of an end or enquete sequence,
                        // are recorded as active and consumed without running; only video, inline
                        // video, BGM and sound actions continue.
                        activeItemIndex = index;
                        if (!isMediaAction(item.action)) {
                            return false;
                        }
                    }
                } else {
                    // ソフトウェアレイヤーが終了したことをアクティビティ側に通知してアイコンを隠す
                    activity.nativeManager.nativeLayerViewFinishShowIcon();
                }
            } else {
                // No match: sound channel 4 stops. For onload this also switches the view into the
                // onload-pending state, so touch items can fire from now on.
                onLoadFailed();

                if (4 == eventType) {
                    onloadPending = true;
                }
                return false;
            }

            // str_params holds the file name stored by textParser.
            if (2 == item.action) {
                // テキストポップアップを呼び出す
                activity.viewManager.getNextWebView().loadFile(activity.purchaseManager3.getContentsFilePath((String) item.str_params.get(0), false));
                activity.viewManager.getNextWebView().show();
                return true;

            } else if (8 == item.action) {
                // スライドショーを実施する
                boolean isBlack = ((Integer) item.int_params.get(3)).intValue() == 0;
                // int_params follows slideShowParser's order: 0 count, 1 effect, 2 start page
                // (0-based or -1), 3 background (0 is black), 4 order, 5 interval ms, 6 duration
                // ms, 7 play mode. str_params holds the prefix.
                activity.purchaseManager3.setCurrentPage((String) item.str_params.get(0),
                        item.event_page,
                        ((Integer) item.int_params.get(0)).intValue(), ((Integer) item.int_params.get(4)).intValue());
                activity.glSurface.glHandler.setSlideContent(((Integer) item.int_params.get(0)).intValue(),
                        ((Integer) item.int_params.get(2)).intValue(),
                        ((Integer) item.int_params.get(1)).intValue(), isBlack, ((Integer) item.int_params.get(4)).intValue(),
                        ((Integer) item.int_params.get(5)).intValue(), ((Integer) item.int_params.get(6)).intValue(),
                        ((Integer) item.int_params.get(7)).intValue());
                return true;

            } else if (3 == item.action) {
                // ページ移動を実施する
                activity.purchaseManager3.pushLinkHistory(item.event_page);
                // The stored page is 1-based; a layer with "page": 5 moves to page index 4. The
                // origin page is pushed to the link history before moving.
                activity.glSurface.glHandler.changePage(((Integer) item.int_params.get(0)).intValue() - 1, false);
                activity.viewManager.onPageMoved();
                activity.glSurface.glHandler.requestRefresh(0, false);
                return true;

            } else if (5 == item.action) {
                // 動画再生を行う
                String mediaUrl = (String) item.str_params.get(0);
                // videoParser stores the source, then the subtitle file (null when absent or
                // empty), then the suffix (".srt" by default). int_params index 0 is read as the
                // play mode.
                String subtitle = (String) item.str_params.get(1);
                String sub_suffix = (String) item.str_params.get(2);
                int playMode = ((Integer) item.int_params.get(0)).intValue();

                // 字幕の処理を行う
                String subPath = null;
                if (subtitle != null) {
                    StringBuilder subBuf = new StringBuilder(activity.purchaseManager3.getContentsFilePath(
                            subtitle, false));
                    // The subtitle path is the contents path of the subtitle name plus the device
                    // language plus the suffix. For example, "sub_" with language "ja" and ".srt"
                    // gives ".../sub_ja.srt", used only if that file exists.
                    subBuf.append(java.util.Locale.getDefault().getLanguage()).append(sub_suffix);
                    if (activity.fileManager.fileExists(subBuf.toString())) {
                        subPath = subBuf.toString();
                    }
                }

                String path = null;
                // The test looks for the scheme anywhere in the string, not only at the start.
                // Anything without it is resolved as a file inside the contents.
                if (-1 == mediaUrl.indexOf("http://") && -1 == mediaUrl.indexOf("https://")) {
                    // 動画
                    path = activity.purchaseManager3.getContentsFilePath(mediaUrl, false);
                } else {
                    // URL指定
                    path = mediaUrl;
                }

                // 動画再生する
                activity.glSurface.glHandler.playFullVideo(path, subPath, playMode);
                return true;
            } else if (4 == item.action) {
                // インライン動画再生を行う
                int x_pos = ((Integer) item.int_params.get(0)).intValue();
                int y_pos = ((Integer) item.int_params.get(1)).intValue();
                int width = ((Integer) item.int_params.get(2)).intValue();
                int height = ((Integer) item.int_params.get(3)).intValue();
                boolean pageEq = false;
                // In landscape, items loaded from page+1 have a different event_page, so pageEq is
                // false for them.
                if (currentPage == item.event_page) {
                    pageEq = true;
                }
                boolean ctrlable = ((Integer) item.int_params.get(5)).intValue() == 1;

                String path = (String) item.str_params.get(0);
                if (-1 == path.indexOf("http://") && -1 == path.indexOf("https://")) {
                    // コンテンツに含まれる動画
                    path = activity.purchaseManager3.getContentsFilePath(path, false);
                    activity.glSurface.glHandler.playInlineVideo(x_pos, y_pos, width, height,
                            pageEq, ctrlable, path);
                } else {
                    // URL指定
                    activity.glSurface.glHandler.playInlineVideo(x_pos, y_pos, width, height,
                            pageEq, ctrlable, path);
                }
                return true;

            } else if (9 == item.action) {
                // ブラウザ表示する

                String url = (String) item.str_params.get(0);
                // webParser stores 0 for internal, 2 for inline and 1 for any other type.
                int type = ((Integer) item.int_params.get(0)).intValue();

                if (-1 == url.indexOf("http://") && -1 == url.indexOf("https://")) {
                    // URLにhttp://もhttps://も含まれていなければ未処理
                } else {
                    activity.glSurface.glHandler.openUrl(url, type);
                }
                return true;
            } else if (11 == item.action) {
                // 電話する
                String url = (String) item.str_params.get(0);
                // Numbers containing "+" ask for confirmation first. Other numbers go straight to
                // the call request.
                if (-1 != url.indexOf("+")) {
                    // 電話するかの再確認ダイアログ表示
                    MGDialogManager.showTwinButtonDialog(activity, activity.getString(R.string.telto_message),
                            activity.getString(R.string.call), activity.getString(R.string.cancel),
                            new MGDialogManager.TwinBtnAlertDlgListener() {
                                @Override
                                public void onResult(boolean isPositiveButton) {
                                    if (isPositiveButton) {
                                    // 電話するアクションを発生させる
                                    activity.glSurface.glHandler.showAlert(url);
                                }
                                }
                            });
                } else {
                    // 電話するアクションを発生させる
                    activity.glSurface.glHandler.showAlert(url);
                }
                return true;
            } else if (10 == item.action) {
                // 地図表示を行う
                activity.purchaseManager3.pushLinkHistory(item.event_page);

                // The map id comes from mapParser's required "id". The origin page is recorded in
                // the link history first, as for page moves.
                int id = ((Integer) item.int_params.get(0)).intValue();
                activity.glSurface.glHandler.showMap(id);
                return true;
            } else if (7 == item.action) {
                // BGM再生する
                String path = (String) item.str_params.get(0);

                if (-1 == path.indexOf("http://") && -1 == path.indexOf("https://")) {
                    // コンテンツに含まれるBGM
                    path = "file://" + activity.purchaseManager3.getContentsFilePath(path, false);
                } else {
                    // URL指定のBGM
                }

                // soundParser stores count, then the 0-based min and max pages. For example,
                // snd_range_of_min 3 becomes 2, and an absent value becomes the item's own page.
                int count = ((Integer) item.int_params.get(0)).intValue();
                int min = ((Integer) item.int_params.get(1)).intValue();
                int max = ((Integer) item.int_params.get(2)).intValue();
                activity.soundManager.playMainSound(path, count, min, max);
                return true;
            } else if (6 == item.action) {
                // 効果音を再生する
                String path = (String) item.str_params.get(0);

                if (-1 == path.indexOf("http://") && -1 == path.indexOf("https://")) {
                    // コンテンツに含まれる効果音
                    path = "file://" + activity.purchaseManager3.getContentsFilePath(path, false);
                } else {
                    // URL指定の効果音
                }

                int count = ((Integer) item.int_params.get(0)).intValue();
                int min = ((Integer) item.int_params.get(1)).intValue();
                int max = ((Integer) item.int_params.get(2)).intValue();

                // 効果音再生する
                activity.soundManager.playSubSound(path, count, min, max);
                return true;
            } else if (1 == item.action) {
                // ログ出力する処理だが、ログ出力では何の処理も行わない
                return true;
            } else if (13 == item.action) {
                // 雑誌移動イベントが発生した

                // 参照先コンテンツIDが設定されているか
                if (item.str_params.size() > 0) {
                    // contentParser stores either a move_page int, or a move_index string at
                    // str_params index 1, or -1.
                    String destinuationId = (String) item.str_params.get(0);

                    // 移動先のページがレイヤーに設定されているかチェックする
                    String pageForMoving = null;
                    // A numeric page other than -1 wins; for example, move_page 12 becomes "12".
                    // Otherwise a non-empty move_index string is used, and with neither
                    // pageForMoving stays null.
                    if (item.int_params.size() > 0 && ((Integer) item.int_params.get(0)).intValue() != -1) {
                        pageForMoving = Integer.toString(((Integer) item.int_params.get(0)).intValue());
                    } else if (item.str_params.size() >= 2 && item.str_params.get(1) != null && ((String) item.str_params.get(1)).length() != 0) {
                        pageForMoving = (String) item.str_params.get(1);
                    }

                    // 次雑誌を開く処理を行う
                    activity.glSurface.glHandler.showTitledDialog(destinuationId, pageForMoving);
                }
                return true;
            } else if (14 == item.action) {
                // ストアを表示する
                int storeType = activity.glSurface.glHandler.codeStoreTop;
                // storeParser always stores two entries, detail then search, each possibly null.
                // Detail wins over search; with neither, the store top is shown with a null URL.
                String storeUrl = null;
                // 詳細指定
                if (item.str_params.get(0) != null) {
                    storeType = activity.glSurface.glHandler.codeStoreId;
                    storeUrl = (String) item.str_params.get(0);
                } else if (item.str_params.get(1) != null) {
                    // 検索指定
                    storeType = activity.glSurface.glHandler.codeStoreSearch;
                    storeUrl = (String) item.str_params.get(1);
                }

                activity.glSurface.glHandler.showGroupDialog(storeType, storeUrl);
                return true;
            } else if (12 == item.action) {
                // ツイートする
                String tweetMessage = null;
                // tweetParser stores the required message as the only string.
                if (item.str_params.size() > 0) {
                    tweetMessage = (String) item.str_params.get(0);
                }

                activity.glSurface.glHandler.notifyRequest(tweetMessage);
                return true;
            }

            // オンロードイベントの場合はオンロード待ち状態にする
            if (4 == eventType) {
                // Reached only for action codes that none of the branches above handle.
                onloadPending = true;
            }
            return false;
        }

        return false;
    }

    /**
     * JSONデータの終了メニュー項目を解析して終了メニュー表示情報を抽出する
     * @param itemArray 終了メニュー項情報が含まれるレイヤー情報
     * @param handleOut 解析結果を格納する
     * @param enqueteOut アンケート部分の解析結果を格納する
     * @return 実際に解析を実施したか
     */
    public static boolean parseEndFunctionItems(ArrayList itemArray, EndFunction$EndFunctionDlgInfo handleOut, EndFunction$EnqueteDlgInfo enqueteOut) {
        // Turns the onload or delegate items into the four-step end sequence (content jump, web,
        // web, tweet). It reads the jump target from step one and the enquete URLs from the other
        // three. On success every item used is disabled, so it will not be dispatched again.
        ArrayList list = new ArrayList();
        boolean collected = composeEndItems(itemArray, list);

        if (!collected) {
            return false;
        } else {
            boolean flag;
            // A collected list always has the four required entries. Item 0 is the content jump:
            // its string becomes targetId when usable, int_params index 0 the start position, and
            // a non-empty str_params index 1 the start index.
            if (list.size() == requiredActions.length) {
                MGLayerView.MGLayerItem item = (MGLayerView.MGLayerItem)list.get(0);
                if (item.str_params.size() > 0) {
                    if (!hasUsableString(item)) {
                        handleOut.targetId = null;
                    } else {
                        handleOut.targetId = (String)item.str_params.get(0);
                    }
                }

                if (item.int_params.size() > 0) {
                    handleOut.startPos = (Integer)item.int_params.get(0);
                }

                if (item.str_params.size() >= 2 && item.str_params.get(1) != null && ((String)item.str_params.get(1)).length() != 0) {
                    handleOut.startIndex = (String)item.str_params.get(1);
                }
            }

            ArrayList itemList = new ArrayList();
            if (list.size() == requiredActions.length) {
                itemList.addAll(list.subList(1, requiredActions.length));
            } else {
                itemList.addAll(list);
            }

            // The last three entries must also parse as an enquete, which needs exactly three
            // items. Only then are the four items disabled.
            if (!parseEnqueteItems(itemList, enqueteOut)) {
                flag = false;
            } else {
                // 読みだし済みのレイヤーオブジェクトをセットから外す
                disableItems(list);

                flag = true;
            }

            return flag;
        }
    }

    /**
     * Reads an enquete from three items in the order web, web, tweet. The first two strings become
     * enqueteUrl and mailUrl, with null for "null" or an empty string. The tweet string becomes
     * twitterUrl, with null only for "null". On success the three items are disabled.
     */
    public static boolean parseEnqueteItems(ArrayList itemArray, EndFunction$EnqueteDlgInfo infoOut) {
        ArrayList list = new ArrayList();
        boolean collected = collectEnqueteItems(itemArray, list);
        if (!collected) {
            return false;
        } else {
            MGLayerView.MGLayerItem item = (MGLayerView.MGLayerItem)list.get(0);
            if (item.str_params.size() <= 0) {
                return false;
            } else {
                boolean flag;
                if (!hasUsableString(item)) {
                    infoOut.enqueteUrl = null;
                } else {
                    infoOut.enqueteUrl = (String)item.str_params.get(0);
                }

                item = (MGLayerView.MGLayerItem)list.get(1);
                if (item.str_params.size() <= 0) {
                    flag = false;
                } else {
                    if (!hasUsableString(item)) {
                        infoOut.mailUrl = null;
                    } else {
                        infoOut.mailUrl = (String)item.str_params.get(0);
                    }

                    // 3番目のアクションの値が"null"と指定されている場合はnullとする
                    MGLayerView.MGLayerItem item3 = (MGLayerView.MGLayerItem)list.get(2);
                    if (item3.str_params.size() <= 0) {
                        flag = false;
                    } else {
                        // Unlike the first two entries, an empty string here is kept as an empty
                        // twitterUrl.
                        if (!isOnloadOrDelegate(item3) || ((String)item3.str_params.get(0)).equals("null")) {
                            infoOut.twitterUrl = null;
                        } else {
                            infoOut.twitterUrl = (String)item3.str_params.get(0);
                        }

                        MGLayerView.disableItems(list);
                        flag = true;
                    }
                }

                return flag;
            }
        }
    }

    /**
     * Disables the items in place; the same objects are shared with layerItems when that list was
     * the source.
     */
    private static void disableItems(ArrayList list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            MGLayerView.MGLayerItem item = (MGLayerItem)iterator.next();
            item.enable = false;
        }
    }

    /**
     * Usable means the item is an onload or delegate item and its first string is neither "null"
     * nor empty. Dummy delegate items inserted by composeEndItems hold "null", so they yield null
     * values.
     */
    private static boolean hasUsableString(MGLayerView.MGLayerItem item) {
        return (isOnloadOrDelegate(item)) && !((String)item.str_params.get(0)).equals("null") && !((String)item.str_params.get(0)).equals("");
    }

    private static boolean isOnloadOrDelegate(MGLayerView.MGLayerItem item) {
        return item.event_type == 5 || item.event_type == 4;
    }

    /**
     * 雑誌の最後のページで起動するイベント群を解析し、必要ならネイティブ側に終了UIを表示させる
     * @param layerItems 現在のページで有効なソフトウェアレイヤーイベント一覧
     */
    private boolean handleEndItems(ArrayList layerItems) {
        // Once the parse succeeds the method returns true, whether the menu is shown now or
        // deferred.
        boolean ok = true;

        EndFunction$EndFunctionDlgInfo info = new EndFunction$EndFunctionDlgInfo();
        EndFunction$EnqueteDlgInfo enqueteInfo = new EndFunction$EnqueteDlgInfo();

        // Without a valid end sequence nothing is shown and nothing is deferred.
        boolean has = parseEndFunctionItems(layerItems, info, enqueteInfo);
        if (!has) {
            return false;
        }

        // 次の雑誌情報の確認が終わっていなければ、確認後に終了メニューを表示する
        if (!nextContentError) {
            // The menu is deferred until loadContentLayer or its listener sets nextContentError
            // and calls processDeferredItems.
            deferredPending = true;
        } else {
            // A finished lookup overrides targetId, including with an empty string when no online
            // next content was found.
            if (nextContentError && nextContentInfo != null) {
                info.targetId = nextContentInfo;
            }
            activity.glSurface.glHandler.showEndFunction(info, enqueteInfo);
        }

        return ok;
    }

    /**
     * 終了メニューを構成するアクション群
     */
    private static final int[] requiredActions = {
        13, 9,
        9, 12,
    };

    /**
     * Handles the case without delegate items. It needs exactly as many items as requiredActions
     * (four) and all of them onload; any touch item in the list rejects the set. Items are copied
     * to out before the order check, so out is filled even when validation fails.
     */
    private static boolean validateAndCollect(ArrayList itemArray, ArrayList out) {
        // 必須アクション数と設定済みのアクション数が一致するか
        if (itemArray.size() == requiredActions.length) {
            // オンロードレイヤー以外が含まれる場合は無処理扱いとする
            Iterator iterator = itemArray.iterator();
            while (iterator.hasNext()) {
                MGLayerView.MGLayerItem layerItem = (MGLayerView.MGLayerItem)iterator.next();
                if (layerItem.event_type != 4) {
                    return false;
                }
            }

            out.addAll(itemArray);
            return validateEndSequence(out);
        } else {
            return false;
        }
    }

    /**
     * 設定済みのレイヤー情報を元に、終了レイヤー情報を生成する
     * @param outputList 終了レイヤーリスト
     */
    private static boolean composeEndItems(ArrayList layerItems, ArrayList outputList) {
        // With delegate items present, only the delegate items are used, in their original order.
        // Missing or mismatched steps are filled with dummy delegate items holding "null" strings,
        // so a partial set still forms a complete end menu.
        if (!containsDelegate(layerItems)) {
            // デリゲートレイヤーが存在しない
            return validateAndCollect(layerItems, outputList);
        } else {
            // デリゲートレイヤーが存在する

            // デリゲートレイヤーだけを抽出する
            Iterator iterator = layerItems.iterator();
            while (iterator.hasNext()) {
                MGLayerView.MGLayerItem item = (MGLayerView.MGLayerItem)iterator.next();
                // Onload and touch items are ignored here, even on the tail page.
                if (item.event_type == 5) {
                    outputList.add(item);
                }
            }

            // 不足しているアクションを補う
            for (int i = 0; i < MGLayerView.requiredActions.length; i++) {
                int actionType = MGLayerView.requiredActions[i];
                // The dummy carries the "null" string that hasUsableString rejects, plus a neutral
                // int: -1 for the content jump, 1 for web.
                MGLayerView.MGLayerItem layerItem = new MGLayerView.MGLayerItem();
                layerItem.event_type = 5;
                layerItem.action = actionType;
                layerItem.str_params = new ArrayList();
                layerItem.int_params = new ArrayList();
                switch (actionType) {
                    case 13:
                        layerItem.str_params.add("null");
                        layerItem.int_params.add(Integer.valueOf(-1));
                        break;
                    case 9:
                        // ダミーデータを設定する
                        layerItem.str_params.add("null");
                        layerItem.int_params.add(Integer.valueOf(1));
                        break;
                    case 12:
                        layerItem.str_params.add("null");
                        break;
                    default:
                        Log.w("PUBLIS", String.format("MGLayerView#composeNullMGLayerItem() actionType[%d] is not expected or cannot be handled.", actionType));
                        layerItem = null;
                        break;
                }

                // 補うべきアクションがリストで不足している場合にリストに挿していく
                if (outputList.size() < i + 1 || ((MGLayerItem) outputList.get(i)).action != requiredActions[i]) {
                    outputList.add(i, layerItem);
                }
            }

            // For example, five delegates already in order, [jump, web, web, tweet, web], get no
            // inserts and are cut to the first four.
            if (outputList.size() > requiredActions.length) {
                // 余計なイベント情報が存在するので後ろの方を切り捨てる
                ArrayList tmp = new ArrayList(outputList.subList(0, requiredActions.length));
                outputList.clear();
                outputList.addAll(tmp);
            }

            // アクションの構成が正しいかチェックする
            return validateEndSequence(outputList);
        }
    }

    /**
     * These codes are the video, inline video, sound and BGM parsers' action types. They are the
     * only onload actions dispatchEvent runs and the only onload actions kept off the head and
     * tail pages.
     */
    private static boolean isMediaAction(int actionType) {
        return 5 == actionType
                || 4 == actionType
                || 7 == actionType
                || 6 == actionType;
    }

    /**
     * True if any item came from a "delegate" layer; one delegate switches the end and enquete
     * parsing to delegate-only mode.
     */
    private static boolean containsDelegate(ArrayList layerItems) {
        Iterator iterator = layerItems.iterator();
        while (iterator.hasNext()) {
            MGLayerView.MGLayerItem layerItem = (MGLayerView.MGLayerItem)iterator.next();
            if (layerItem.event_type == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fewer than three items never form an enquete. Without delegates it needs exactly three
     * onload items; with delegates it takes only the delegate items and needs exactly three of
     * them. No dummies are inserted here, unlike the end-menu path.
     */
    private static boolean collectEnqueteItems(ArrayList itemArray, ArrayList out) {
        if (itemArray.size() < 3) {
            return false;
        }

        if (!containsDelegate(itemArray)) {
            if (itemArray.size() == 3) {
                // オンロードアクション以外が含まれる場合は無処理扱いとする
                Iterator iterator = itemArray.iterator();
                while (iterator.hasNext()) {
                    MGLayerView.MGLayerItem item = (MGLayerView.MGLayerItem)iterator.next();
                    if (item.event_type != 4) {
                        return false;
                    }
                }
                out.addAll(itemArray);
                return isWebEnqueteSequence(out);
            } else {
                return false;
            }
        } else {
            Iterator iterator3 = itemArray.iterator();
            while (iterator3.hasNext()) {
                MGLayerView.MGLayerItem layerItem = (MGLayerView.MGLayerItem)iterator3.next();
                if (layerItem.event_type == 5) {
                    out.add(layerItem);
                }
            }

            return out.size() != 3 ? false : isWebEnqueteSequence(out);
        }
    }

    /**
     * レイヤーセットが終了メニューの構成になっているかを検査する
     * @param itemArray 検査対象レイヤー群
     * @return ありうる構成になっている場合はtrue
     */
    private static boolean validateEndSequence(ArrayList itemArray) {
        // A four-item list must begin with the content jump; its last three, or a list of any
        // other size as given, must then be web, web, tweet.
        if (itemArray.size() == requiredActions.length
                && ((MGLayerView.MGLayerItem)itemArray.get(0)).action != 13) {
            return false;
        }

        ArrayList list = new ArrayList();
        if (itemArray.size() == requiredActions.length) {
            list.addAll(itemArray.subList(1, requiredActions.length));
        } else {
            list.addAll(itemArray);
        }

        return isWebEnqueteSequence(list);
    }

    /**
     * Reads indices 0 to 2, so callers pass at least three items; collectEnqueteItems and
     * validateEndSequence both ensure this.
     */
    private static boolean isWebEnqueteSequence(ArrayList itemArray) {
        if (((MGLayerView.MGLayerItem)itemArray.get(0)).action != 9) {
            return false;
        } else if (((MGLayerView.MGLayerItem)itemArray.get(1)).action != 9) {
            return false;
        } else {
            return ((MGLayerView.MGLayerItem)itemArray.get(2)).action == 12;
        }
    }

    /**
     * One parsed layer. event_type is 1 to 5 from the JSON event name; action is the matching
     * parser's code; event_page is the page whose file it came from. The area is in native
     * coordinates and tested inclusively. The layout of int_params and str_params depends on the
     * action's parser.
     */
    public static class MGLayerItem {
        int event_type;
        int action;
        int event_page;
        int area_x;
        int area_y;
        int area_w;
        int area_h;
        boolean enable;
        ArrayList int_params;
        ArrayList str_params;
    }

    /**
     * JSON形式のコンテンツレイヤーのデータからレイヤー情報を抽出する
     * @param jsonItem レイヤーを保持しているJSON形式文字列
     * @param event_page レイヤーのあるページ
     * @return 抽出したレイヤー情報の配列
     */
    public static ArrayList parseLayerItems(byte[] jsonItem, int event_page) throws JSONException {
        // Passes true so every onload item is kept whatever its action; loadContentLayer needs
        // this to see the end sequence.
        ArrayList items = new ArrayList();
        appendLayerItems(jsonItem, event_page, items, true);
        return items;
    }

    /**
     * Decodes the bytes with the platform default charset and expects a top-level JSON array.
     * Unknown event types or actions are skipped. A JSONException from any element aborts the
     * whole call, and items appended before it remain in out.
     */
    public static void appendLayerItems(byte[] jsonItem, int event_page, ArrayList out, boolean whatever) throws JSONException {
        String string = new String(jsonItem);
        JSONArray array = new JSONArray(string);
        int i = 0;
        while (i < array.length()) {
            JSONObject object = array.getJSONObject(i);
            MGLayerItem item = new MGLayerItem();
            // 全てのレイヤーは有効であることがデフォルト
            item.enable = true;
            item.event_page = event_page;
            // ソフトウェアレイヤーを起動するイベント種類を取得・設定
            String type = object.getString("event_type");
            if (type.equals("click")) {
                item.event_type = 1;
            } else if (type.equals("double_tap")) {
                item.event_type = 2;
            } else if (type.equals("long_tap")) {
                item.event_type = 3;
            } else if (type.equals("onload")) {
                item.event_type = 4;
            } else if (type.equals("delegate")) {
                item.event_type = 5;
            } else {
                // 知らないイベントなので無視する
                i++;
                continue;
            }

            item.str_params = new ArrayList();
            item.int_params = new ArrayList();
            Iterator iter;
            // タッチイベントのレイヤー範囲(area)が規定されているかを確認する
            if (object.has("area_x")) {
                item.area_x = object.getInt("area_x");
                item.area_y = object.getInt("area_y");
                item.area_w = object.getInt("area_w");
                item.area_h = object.getInt("area_h");
            }

            // アクションに一致するパーサを探す
            String value = object.getString("action");
            // Parsers are tried in registration order. Each matches one distinct action name, so
            // at most one can match.
            LayerParser parser0 = null;
            iter = layerParsers.iterator();
            while (iter.hasNext()) {
                LayerParser parser1 = (LayerParser)iter.next();
                boolean match = parser1.matchesEventName(value);
                if (match) {
                    parser0 = parser1;
                    break;
                }
            }

            if (parser0 != null) {
                // An onload item with a non-media action is kept only when the last argument is
                // true. Click, double-tap, long-tap and delegate items are always considered.
                if (!(4 == item.event_type) || whatever || isMediaAction(parser0.getActionType())) {
                    // "action_params" is required for every considered item; getJSONObject throws
                    // when it is missing. The item is appended only if its parser returns true.
                    JSONObject paramsObject = object.getJSONObject("action_params");
                    if (paramsObject != null && parser0.parseParams(paramsObject, event_page, item)) {
                        out.add(item);
                    }
                }
            }

            i++;
        }
    }

    /**
     * Filled by the static blocks below, which run in textual order after this list is created.
     * The order is text, slide_show, move_page, video, inline_video, sound, bgm, log, webto,
     * mapto, telto, tweet, contentto, storeto.
     */
    private static final ArrayList layerParsers = new ArrayList();

    /**
     * Requires "file"; getString throws when it is missing and aborts the file's parse.
     */
    private static final MGLayerView.LayerParser textParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("text");
        }

        @Override
        public int getActionType() {
            return 2;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            item.action = 2;
            String filename = paramsObject.getString("file");
            item.str_params.add(filename);
            return true;
        }
    };
    static {
        layerParsers.add(textParser);
    }

    /**
     * Builds int_params in a fixed order of eight values: count, effect, start page, background,
     * order, interval, duration, play mode. dispatchEvent reads them by index, so the order must
     * not change.
     */
    private static final MGLayerView.LayerParser slideShowParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("slide_show");
        }

        @Override
        public int getActionType() {
            return 8;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            item.action = getActionType();
            item.int_params.add(paramsObject
                    .getInt("number_of_slide"));
            item.str_params.add(paramsObject
                    .getString("slide_prefix"));
            // スライド送り効果を取得する。設定が無ければ0
            if (paramsObject.has("slide_effect")) {
                String interval = paramsObject
                        .getString("slide_effect");
                // push_right or push give 2, push_left 1, fade_left 3, fade_right or fade 4;
                // manual, unknown or absent give 0.
                if (interval.equals("push_right")
                        || interval.equals("push")) {
                    item.int_params.add(2);
                } else if (interval.equals("push_left")) {
                    item.int_params.add(1);
                } else if (interval.equals("fade_left")) {
                    item.int_params.add(3);
                } else if (interval.equals("fade_right") || interval.equals("fade")) {
                    item.int_params.add(4);
                } else if (interval.equals("manual")) {
                    item.int_params.add(0);
                } else {
                    item.int_params.add(0);
                }
            } else {
                item.int_params.add(0);
            }

            // スライドショーを開始するページが設定されているか
            if (paramsObject.has("start_page")) {
                // Converts the 1-based start page to 0-based; for example, 3 becomes 2. Absent
                // means -1.
                item.int_params.add(paramsObject
                        .getInt("start_page") - 1);
            } else {
                // 特に設定されていない場合
                item.int_params.add(-1);
            }

            // スライドショーの背景色を取得する
            if (paramsObject.has("slide_back")) {
                String color = paramsObject
                        .getString("slide_back");
                // Only "black" gives 0, which dispatchEvent reads as a black background; anything
                // else, or absence, gives 1.
                if (color.equals("black")) {
                    item.int_params.add(0);
                } else {
                    item.int_params.add(1);
                }
            } else {
                item.int_params.add(1);
            }

            // スライドショーで再生する順番を取得する。設定なければ昇順
            if (paramsObject.has("slide_order")) {
                String order = paramsObject
                        .getString("slide_order");
                if (order.equals("descending")) {
                    item.int_params.add(1);
                } else {
                    item.int_params.add(0);
                }
            } else {
                item.int_params.add(0);
            }

            // スライドショーのスライド間隔を取得する。設定なければ3000msec
            if (paramsObject.has("interval")) {
                // Defaults to 3000 ms; duration below defaults to 500 ms.
                int interval = paramsObject
                        .getInt("interval");
                item.int_params.add(interval);
            } else {
                item.int_params.add(3000);
            }

            // スライドショーのスライド転送速度を取得する。設定なければ500msec
            if (paramsObject.has("duration")) {
                int duration = paramsObject
                        .getInt("duration");
                item.int_params.add(duration);
            } else {
                item.int_params.add(500);
            }

            // スライドショーの再生モードを取得する
            if (paramsObject.has("play_mode")) {
                // solo gives 1, repeat 2, anything else 0. These codes differ from videoParser's
                // play mode codes.
                String playMode = paramsObject
                        .getString("play_mode");
                if (playMode.equals("solo")) {
                    item.int_params.add(1);
                } else if (playMode.equals("repeat")) {
                    item.int_params.add(2);
                } else {
                    item.int_params.add(0);
                }
            } else {
                item.int_params.add(0);
            }

            return true;
        }
    };
    static {
        layerParsers.add(slideShowParser);
    }

    private static final MGLayerView.LayerParser movePageParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("move_page");
        }

        @Override
        public int getActionType() {
            return 3;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            item.action = getActionType();
            // Kept 1-based; dispatchEvent subtracts one when changing page.
            item.int_params.add(paramsObject.getInt("page"));
            return true;
        }
    };
    static {
        layerParsers.add(movePageParser);
    }

    /**
     * Used directly for "video" and reused by inlineVideoParser. A non-empty url wins over file,
     * and having neither returns false, so the item is dropped. With x_pos present the result is
     * int [x, y, width, height, mode, controllable] and str [source, subtitle or null, suffix].
     */
    static final LayerParser videoParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("video");
        }

        @Override
        public int getActionType() {
            return 5;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            boolean ok = false;
            item.action = getActionType();

            // 位置情報がレイヤーに設定されているかを取得する
            if (paramsObject.has("x_pos")) {
                item.int_params.add(paramsObject
                        .getInt("x_pos"));
                item.int_params.add(paramsObject
                        .getInt("y_pos"));
                item.int_params.add(paramsObject
                        .getInt("width"));
                item.int_params.add(paramsObject
                        .getInt("height"));
            }

            // リンク先を取得する パラメータのurl情報 > file情報 で再生対象を決定する
            if (paramsObject.has("url")
                    && paramsObject.getString("url").length() != 0) {
                // urlパラメータがある
                item.str_params.add(paramsObject.getString("url"));
            } else if (paramsObject.has("file")
                    && paramsObject.getString("file").length() != 0) {
                // fileパラメータがある
                item.str_params.add(paramsObject.getString("file"));
            } else {
                return ok;
            }

            // 字幕設定をする
            if (paramsObject.has("subtitle_file")) {
                // An empty subtitle name is stored as null, so dispatchEvent skips subtitle
                // lookup.
                if (paramsObject.getString("subtitle_file").length() == 0) {
                    item.str_params.add(null);
                } else {
                    item.str_params.add(paramsObject
                            .getString("subtitle_file"));
                }
            } else {
                item.str_params.add(null);
            }

            // 字幕ファイルの拡張子設定をする
            if (paramsObject.has("subtitle_suffix")) {
                if (paramsObject
                        .getString("subtitle_suffix")
                        .length() == 0) {
                    item.str_params.add(".srt");
                } else {
                    item.str_params.add(paramsObject
                            .getString("subtitle_suffix"));
                }
            } else {
                item.str_params.add(".srt");
            }

            // 再生モードを設定する
            if (paramsObject.has("play_mode")) {
                String playMode = paramsObject
                        .getString("play_mode");
                // solo gives 0, repeat 2, anything else or absence 1.
                if (playMode.equals("solo")) {
                    item.int_params.add(0);
                } else if (playMode.equals("repeat")) {
                    item.int_params.add(2);
                } else {
                    item.int_params.add(1);
                }
            } else {
                item.int_params.add(1);
            }

            // 操作可否を設定する
            if (paramsObject.has("controllable")) {
                // Absent means not controllable (0); dispatchEvent compares index 5 with 1.
                if (paramsObject.getBoolean("controllable")) {
                    item.int_params.add(1);
                } else {
                    item.int_params.add(0);
                }
            } else {
                // 特に指定なしであれば不可とする
                item.int_params.add(0);
            }

            ok = true;
            return ok;
        }
    };
    static {
        layerParsers.add(videoParser);
    }

    /**
     * Reuses videoParser's parameter layout, then overwrites the action code that videoParser set
     * to 5; the call must come first.
     */
    private static final LayerParser inlineVideoParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("inline_video");
        }

        @Override
        public int getActionType() {
            return 4;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            boolean ok = videoParser.parseParams(paramsObject, eventPage, item);
            item.action = getActionType();
            return ok;
        }
    };
    static {
        layerParsers.add(inlineVideoParser);
    }

    /**
     * Used directly for "sound" and reused by bgmParser. It needs a non-empty url or file, with
     * url winning, and stores int [count, min page, max page].
     */
    static final LayerParser soundParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("sound");
        }

        @Override
        public int getActionType() {
            return 6;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            boolean ok = false;
            item.action = getActionType();

            // リンク先を取得する パラメータのurl情報 > file情報 で再生対象を決定する
            if (paramsObject.has("url")
                    && paramsObject.getString("url").length() != 0) {
                // urlパラメータがある
                item.str_params.add(paramsObject.getString("url"));
            } else if (paramsObject.has("file")
                    && paramsObject.getString("file").length() != 0) {
                // fileパラメータがある
                item.str_params.add(paramsObject.getString("file"));
            } else {
                return ok;
            }

            // 再生カウント数を取得する
            if (paramsObject.has("count")) {
                // The play count defaults to 1.
                item.int_params.add(paramsObject
                        .getInt("count"));
            } else {
                item.int_params.add(1);
            }

            // 最小ページ情報 1始まりで登録されているので0始まりに変換する
            if (paramsObject.has("snd_range_of_min")) {
                // Page ranges are given 1-based and stored 0-based, clamped at 0; for example, 0
                // or 1 both become 0. Absent bounds use the item's own page.
                int snd_range_of_min = paramsObject
                        .getInt("snd_range_of_min") - 1;
                if (snd_range_of_min < 0) {
                    snd_range_of_min = 0;
                }

                item.int_params.add(snd_range_of_min);
            } else {
                item.int_params.add(eventPage);
            }

            // 最大ページ情報 1始まりで登録されているので0始まりに変換する
            if (paramsObject.has("snd_range_of_max")) {
                int snd_range_of_max = paramsObject
                        .getInt("snd_range_of_max") - 1;
                if (snd_range_of_max < 0) {
                    snd_range_of_max = 0;
                }

                item.int_params.add(snd_range_of_max);
            } else {
                item.int_params.add(eventPage);
            }

            ok = true;
            return ok;
        }
    };
    static {
        layerParsers.add(soundParser);
    }

    private static final LayerParser bgmParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("bgm");
        }

        @Override
        public int getActionType() {
            return 7;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            // Same layout as soundParser; the action code is replaced after parsing.
            boolean ok = soundParser.parseParams(paramsObject, eventPage, item);
            item.action = getActionType();
            return ok;
        }
    };
    static {
        layerParsers.add(bgmParser);
    }

    private static final LayerParser logParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("log");
        }

        @Override
        public int getActionType() {
            return 1;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            item.action = getActionType();
            // ログ出力するテキスト
            item.str_params.add(paramsObject.getString("text"));
            return true;
        }
    };
    static {
        layerParsers.add(logParser);
    }

    /**
     * Needs a non-empty url and a "type"; missing either drops the item. internal gives 0, inline
     * 2, any other value 1.
     */
    private static final LayerParser webParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("webto");
        }

        @Override
        public int getActionType() {
            return 9;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            boolean ok = false;
            item.action = getActionType();
            // リンク先を取得する
            if (paramsObject.has("url")
                    && paramsObject.getString("url").length() != 0) {
                item.str_params.add(paramsObject.getString("url"));
            } else {
                return ok;
            }

            // タイプ取得
            if (paramsObject.has("type")) {
                String type = paramsObject.getString("type");
                if (type.equals("internal")) { // 内部ブラウザ
                    item.int_params.add(0);
                } else if (type.equals("inline")) { // インライン
                    item.int_params.add(2);
                } else {
                    item.int_params.add(1);
                }
            } else {
                return ok;
            }

            ok = true;
            return ok;
        }
    };
    static {
        layerParsers.add(webParser);
    }

    private static final LayerParser mapParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("mapto");
        }

        @Override
        public int getActionType() {
            return 10;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            boolean ok = false;
            item.action = getActionType();

            // マップIDを取得する
            if (paramsObject.has("id")) {
                // A missing id drops the item.
                item.int_params.add(paramsObject
                        .getInt("id"));
            } else {
                return ok;
            }

            ok = true;
            return ok;
        }
    };
    static {
        layerParsers.add(mapParser);
    }

    private static final LayerParser telParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("telto");
        }

        @Override
        public int getActionType() {
            return 11;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            boolean ok = false;
            item.action = getActionType();

            // 電話番号を取得する
            if (paramsObject.has("tel_url")) {
                // A missing tel_url drops the item; an empty value is still accepted.
                item.str_params.add(paramsObject
                        .getString("tel_url"));
            } else {
                return ok;
            }

            ok = true;
            return ok;
        }
    };
    static {
        layerParsers.add(telParser);
    }

    private static final LayerParser tweetParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("tweet");
        }

        @Override
        public int getActionType() {
            return 12;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            item.action = getActionType();
            // ツイートする文言
            item.str_params.add(paramsObject.getString("message"));
            return true;
        }
    };
    static {
        layerParsers.add(tweetParser);
    }

    /**
     * Needs content_id. It then takes move_page, or else move_index, or else stores -1. With
     * move_index the int list stays empty, which is why dispatchEvent checks sizes before reading.
     */
    private static final LayerParser contentParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("contentto");
        }

        @Override
        public int getActionType() {
            return 13;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            boolean ok = false;
            item.action = getActionType();

            // 移動先ContentIDを取得する
            if (paramsObject.has("content_id")) {
                item.str_params.add(paramsObject
                        .getString("content_id"));
            } else {
                return ok;
            }

            // 移動先のページ指定か検索文字のどちらかを取得する
            if (paramsObject.has("move_page")) {
                // A move_page value that cannot be read as an int is stored as -1, so
                // dispatchEvent falls back to move_index, which is not stored in that case.
                try {
                    // ページ指定の場合
                    item.int_params.add(paramsObject
                            .getInt("move_page"));
                } catch (JSONException e) {
                    // 数値であるべきものが数値でなかった場合
                    item.int_params.add(new Integer(-1));
                }
            } else if (paramsObject.has("move_index")) {
                try {
                    // 検索文字の場合
                    item.str_params.add(paramsObject
                            .getString("move_index"));
                } catch (JSONException e) {
                    item.str_params.add(null);
                }
            } else {
                // ページ情報も検索文字もない場合は補完しておく
                item.int_params.add(Integer.valueOf(-1));
            }

            ok = true;
            return ok;
        }
    };
    static {
        layerParsers.add(contentParser);
    }

    private static final LayerParser storeParser = new LayerParser() {
        @Override
        public boolean matchesEventName(String eventName) {
            return eventName.equals("storeto");
        }

        @Override
        public int getActionType() {
            return 14;
        }

        @Override
        public boolean parseParams(JSONObject paramsObject, int eventPage, MGLayerItem item)
                throws JSONException {
            // Always stores exactly two strings, detail then search, with null placeholders.
            // dispatchEvent reads both indices without checking the size.
            item.action = getActionType();
            // 詳細指定
            if (paramsObject.has("detail")) {
                item.str_params
                        .add(paramsObject.getString("detail"));
            } else {
                item.str_params.add(null);
            }

            // 検索指定
            if (paramsObject.has("search")) {
                item.str_params
                        .add(paramsObject.getString("search"));
            } else {
                item.str_params.add(null);
            }

            return true;
        }
    };
    static {
        layerParsers.add(storeParser);
    }

    /**
     * A strategy per JSON action name. matchesEventName selects the parser, getActionType gives
     * its code for the onload filter before parsing, and parseParams fills the item and returns
     * false to drop it.
     */
    interface LayerParser {
        public int getActionType();

        /**
         * JSONデータの現在読み込んでいるレイヤーのアクションがこのパーサのアクションに一致しているか
         * @param eventName　JSONデータの"action"フィールドの値
         */
        public boolean matchesEventName(String eventName);

        /** JSONデータの"action_params"フィールドから詳細なレイヤー情報を抽出する */
        public boolean parseParams(JSONObject params, int page, MGLayerItem out) throws JSONException;
    }
}
