/*
 * Manages purchased content. It routes billing results and purchase requests into server
 * check-order and download requests, and decides for each listed item whether its files can be
 * opened now or must be fetched first. It also coordinates full contents-list updates, per-cid
 * list fetches, delayed content checks and cover retrieval across background threads. Shared state
 * is the static item cache inherited from MGContentsManager (guarded by sharedWriteLock),
 * buyContentsInfoMap keyed by cid, the delay-evaluation maps guarded by the delayEvaluatingCids
 * monitor, and updateContentsListExecutor guarded by listUpdateWait. setManagers must link the
 * collaborators before initialize, which starts the worker looper threads; release later quits
 * those threads.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts$PurchaseState;
import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingManager;
import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingPurchaseResult;
import com.talbeza.android.publis_for_android_tongli.store.PreviewRenderer;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class MGPurchaseContentsManager extends MGContentsManager {
    /**
     * Collaborators from here to contentsDbManager stay null until setManagers assigns them;
     * nearly every method dereferences them without a null check.
     */
    MGFileManager fileManager;
    BillingManager billingManager;
    SyncManager syncManager;
    NetworkConnection networkConnection;
    /**
     * Null until initHandlerThreads and again after release; access$1300 and access$1400 return
     * false instead of posting while it is null.
     */
    MGPurchaseContentsManager$UpdateDbSubHandler updateDbSubHandler;
    MGPurchaseContentsManager$UpdateContentsListExecutor updateContentsListExecutor;
    /**
     * Null before initHandlerThreads and after release; requestContentsListByCid then reports -7
     * with "L04" instead of queueing work.
     */
    private MGPurchaseContentsManager$ListByCidSubHandler listByCidSubHandler;
    MGTaskManager taskManager;
    MGDownloadManager downloadManager;
    MGAccountManager accountManager;
    MGDatabaseManager contentsDbManager;
    /**
     * Monitor guarding updateContentsListExecutor and listUpdateFlag; the executor is also handed
     * this object when startUpdateContentsListBySplitOrder creates it.
     */
    final Object listUpdateWait = new Object();
    /**
     * Set by access$300 each time a refresh starts, cleared by access$2800, and cancelled by
     * cancelTasks.
     */
    AsyncTask refreshTask = null;
    /**
     * Guarded by coverLock. startCoverRetrieve creates it lazily with the candidate list size as
     * capacity; access$2600 drops it.
     */
    MGPurchaseContentsManager$CoverRetreiveRegister coverRetreiveRegister = null;
    /**
     * Volatile so that startCoverRetrieve on one thread sees a task started or cleared on another;
     * a non-null value keeps a second cover task from starting.
     */
    volatile AsyncTask coverTask = null;
    final Object coverLock = new Object();
    /**
     * Retry count, read and written only inside the synchronized countRetryAndCheckLimit and
     * resetRetryCount.
     */
    private int counter = 0;
    /**
     * Cids with a purchase or buy-and-download registration in progress. Only the first
     * registration for a cid is stored; later ones keep the earlier listener and flags until
     * deleteContentsNotifyListener removes the entry.
     */
    final Map buyContentsInfoMap = new ConcurrentHashMap<>();
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs this manager;
     * results and cache-loading runnables are posted there.
     */
    final Handler mainThreadHandler = new Handler();
    // cids whose delayed content check is currently running
    private final Map delayEvaluatingCids = new HashMap<>();
    /**
     * Parameters of each pending delayed check, keyed by cid. It is written and cleared together
     * with delayEvaluatingCids, under that map's monitor.
     */
    private final Map delayEvaluationPreDataMap = new HashMap<>();
    /**
     * Written under listUpdateWait by access$1100 and cleared when a split-order update starts;
     * volatile for readers that skip the lock.
     */
    volatile boolean listUpdateFlag = false;
    /**
     * Per-cid list executors that are queued or running. While it is non-empty, isBusy and
     * isContentsListUpdating both report true; access$800 removes each finished executor.
     */
    final ArrayList listByCidExecutors = new ArrayList<>();
    private boolean holdFlag = false;
    /**
     * billingObserver is registered with billingManager in setManagers. buyNotifyListener is the
     * listener that registerBuyAndDownload hands to downloadManager instead of the caller's.
     */
    private final MGPurchaseContentsManager$ContentsManagerToolsForSync toolsForSync = new MGPurchaseContentsManager$16(this);
    private final Observer billingObserver = new MGPurchaseContentsManager$17(this);
    private final MGTaskManager$ConnectionNotifyListener buyNotifyListener = new MGPurchaseContentsManager$18(this);

    public MGPurchaseContentsManager(Context context, String name) {
        super(context, name);
    }

    /**
     * Tests the relative path "tmp/<cid>". startCoverRetrieve uses it to skip items whose file
     * already exists and whose cover version is unchanged.
     */
    final boolean hasTmpFile(String cid) {
        char separatorChar = File.separatorChar;
        MGFileManager manager = fileManager;
        return MGFileManager.fileExists("tmp" + separatorChar + cid);
    }

    /**
     * Returns null when no purchase is registered for cid; isBuying depends on that.
     */
    final MGPurchaseContentsManager$BuyContentsInfo getBuyContentsInfo(String cid) {
        return (MGPurchaseContentsManager$BuyContentsInfo) buyContentsInfoMap.get(cid);
    }

    public static void noop() {}

    /**
     * Both cover accessors require that startCoverRetrieve has already created the register. They
     * take coverLock because the register is also changed by the access$ helpers and
     * startCoverRetrieve.
     */
    final boolean isCoverRegisterEmpty() {
        boolean empty;
        synchronized (coverLock) {
            empty = coverRetreiveRegister.isEmpty();
        }
        return empty;
    }

    final MGOnlineContentsListItem getNextCoverItem() {
        MGOnlineContentsListItem item;
        synchronized (coverLock) {
            item = coverRetreiveRegister.next();
        }
        return item;
    }

    /**
     * Database tables and the shared cache are cleared under one write-lock hold, so readers never
     * see one cleared without the other. Returns true on every normal return.
     */
    private boolean clearContentsData() {
        MGContentsManager.sharedWriteLock.lock();
        try {
            contentsDbManager.clearAllTables();
            MGContentsManager.sharedCache.clearTotal();
        } finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
        return true;
    }

    /**
     * Maps a billing result to the action the observer takes. The log line records type, code and
     * purchase state before the mapping.
     */
    static MGPurchaseContentsManager$BILLING_RESULT access$000(BillingPurchaseResult result,
            BillingConsts$PurchaseState state) {
        Log.i("PUBLIS", "## checkBillingResult result=" + result.type + ", reason=" + result.code + ", state=" + state);
        MGPurchaseContentsManager$BILLING_RESULT billingResult;
        // For type 1000: code 0 and unknown codes are ignored. Code 4 with a null or PURCHASED
        // state gives RESULT_OK, and CANCELED or REFUNDED gives RESULT_REFUNDED. Code 4 with any
        // other state, and code 6, fall through to RESULT_OK_RESTORE_TRANSACTION. For example,
        // type 1000, code 4, state REFUNDED returns RESULT_REFUNDED.
        if (result.type == 1000) {
            switch (result.code) {
                case 0:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
                case 4:
                    if (state == null) {
                        return MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK;
                    }
                    switch (state) {
                        case CANCELED:
                        case REFUNDED:
                            return MGPurchaseContentsManager$BILLING_RESULT.RESULT_REFUNDED;
                        case PURCHASED:
                            return MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK;
                        default:
                            break;
                    }
                    break;
                case 6:
                    break;
                default:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
            }
            billingResult = MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK_RESTORE_TRANSACTION;
        } else {
            // For every other type: code 5 cancels, 101/106/110 fail, 102-104/109 and unknown
            // codes are ignored, 107 fails with a message, and 108 asks for a restore. Code 105
            // fails while MGConnectionManager is busy and asks for a restore otherwise.
            switch (result.code) {
                case 5:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_CANCEL;
                case 101:
                case 106:
                case 110:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG;
                case 102:
                case 103:
                case 104:
                case 109:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
                case 105:
                    if (MGConnectionManager.isBusy()) {
                        return MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG;
                    }
                    break;
                case 107:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG_WITH_MESSAGE;
                case 108:
                    break;
                default:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
            }
            billingResult = MGPurchaseContentsManager$BILLING_RESULT.RESULT_DO_RESTORE_TRANSACTION;
        }
        return billingResult;
    }

    /**
     * Ends a content check. It clears the item's checking flag and refreshes its cover observers
     * before the listener runs, so the listener sees the final item state. A null item is allowed;
     * the listener then gets a null cid.
     */
    static void access$200(int responseCode, MGOnlineContentsListItem item, MGTaskManager$ConnectionNotifyListener listener) {
        Log.i("PUBLIS",
                new StringBuilder("## MGPurchaseContentsManager postProcessCheckResult cid=")
                .append(item != null ? item.contentsId : null).append(", response=").append(responseCode).append(", listener=")
                .append(listener).toString());
        if (item != null) {
            item.setChecking(false);
            item.notifyCoverObservers();
        }
        if (listener != null) {
            Log.i("PUBLIS", "## MGPurchaseContentsManager postProcessCheckResult call listener");
            listener.onConnectionNotify(0, responseCode, item != null ? item.contentsId : null, null);
        }
    }

    /**
     * Takes licence files already on disk and adds them to the front of the licence's download
     * list.
     */
    private void prepareLicenseFiles(MGOnlineContentsListItem item, MGContentsManager$MGLicense license) {
        if (license != null) {
            for (int i = 0; i < license.fileItems.size(); i++) {
                MGContentsManager$MGDLFileItem fileItem = (MGContentsManager$MGDLFileItem) license.fileItems.get(i);
                // A file counts as present when "<cid>/<path>" exists. Each present file not yet
                // queued is inserted at index 0, so two present files A then B end up ordered B,
                // A.
                if (MGFileManager.fileExists(new StringBuilder(license.contentsId).append(File.separatorChar).append(fileItem.path).toString())) {
                    boolean registered = false;
                    Iterator iterator = license.downloadList.iterator();
                    while (iterator.hasNext()) {
                        if (((MGContentsManager$MGDLFileItem) iterator.next()).path.equals(fileItem.path)) {
                            registered = true;
                            break;
                        }
                    }
                    // stops at the first existing file that is already queued
                    if (registered) {
                        break;
                    }
                    license.downloadList.add(0, fileItem);
                }
            }
        }
        // With no licence, a stored download-list entry for a cid already in the database is
        // dropped before a new check order is sent.
        if (contentsDbManager.getContentsInfo(item.contentsId) != null && license == null) {
            contentsDbManager.removeDownloadListItem(item.contentsId);
        }
        // Items matching status mask 24 also drop the shared items snapshot.
        if (item.matchesStatusMask(24)) {
            clearStatics();
        }
    }

    /**
     * Removes the files, clears the last-open date and resets the item to not purchased. The
     * message then goes out with code -101, but only when context is an Activity (see
     * notifyResult).
     */
    private void doRefundContents(MGOnlineContentsListItem item, MGTaskManager$ConnectionNotifyListener listener) {
        Log.i("PUBLIS", "###### MGPurchaseContentsManager::doRefundContents start cid=" + item.contentsId);
        removeContents(item.contentsId);
        setLastOpenDate(item.contentsId, (Date) null);
        item.setContentsStatus(ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED);
        notifyResult(String.format(context.getString(2131231566), item.getTitle()), -101, item, listener);
    }

    /**
     * The caller's listener and flags are kept in the map entry for the cid, while downloadManager
     * reports to buyNotifyListener. An existing entry is not replaced, so a repeated call keeps
     * the first caller's settings.
     */
    private void registerBuyAndDownload(MGOnlineContentsListItem item, MGTaskManager$ConnectionNotifyListener listener,
            boolean checkFiles, boolean addToHead, boolean waitNotify,
            MGPurchaseContentsManager$OnCheckOrderNotifyListener checkOrderListener) {
        String cid = item.contentsId;
        if (!buyContentsInfoMap.containsKey(cid)) {
            buyContentsInfoMap.put(cid, new MGPurchaseContentsManager$BuyContentsInfo(listener, checkFiles, addToHead,
                    waitNotify, checkOrderListener));
        }
        downloadManager.requestCheckOrder(item.contentsId, false, buyNotifyListener, checkFiles, addToHead, true, false);
    }

    /**
     * Synchronized on this, so only one cancel-then-act sequence runs at a time for all items.
     */
    private void cancelDownloadingAndDoAction(MGPurchaseContentsManager$ACTION_TYPE type, Context context,
            MGOnlineContentsListItem item, boolean forceDownload, MGTaskManager$ConnectionNotifyListener listener,
            boolean checkFiles, boolean addToHead, boolean waitNotify) {
        Log.i("PUBLIS", "###### MGPurchaseContentsManager::cancelDownloadingAndDoAction start cid=" + item.contentsId);
        synchronized (this) {
            // The helper captures every argument. Its access$300 runs before the download is
            // cancelled, and access$400 and access$200 run only once the action goes ahead.
            MGPurchaseContentsManager$1InnerCancelDownloading downloading = new MGPurchaseContentsManager$1InnerCancelDownloading(this,
                    item, type, context, forceDownload, listener, checkFiles, addToHead, waitNotify);
            MGPurchaseContentsManager$1InnerCancelDownloading.access$300(downloading);
            Log.i("PUBLIS", "MGPurchaseContentsManager::cancelDownloading start cid=" + item.contentsId);
            item.setCancelRequested(true);
            // Progress and byte counts are reset only when downloadManager reports that it
            // actually cancelled a download.
            boolean cancelled = downloadManager.cancelDownloading(item.contentsId);
            if (cancelled) {
                item.setProgress(0);
                item.setDownloadedBytes(0);
                item.setTotalBytes(0);
                item.notifyCoverObservers();
            }
            Log.i("PUBLIS", "MGPurchaseContentsManager::cancelDownloading end cid=" + item.contentsId);
            // The action runs here only if a download was cancelled or the item matches status
            // mask 800; otherwise this method performs no action.
            if (cancelled || item.matchesStatusMask(800)) {
                MGPurchaseContentsManager$1InnerCancelDownloading.access$400(downloading);
                MGPurchaseContentsManager$1InnerCancelDownloading.access$200(downloading);
                doAction(type, item, forceDownload, listener, checkFiles, addToHead, waitNotify);
            }
        }
    }

    /**
     * Carries out the action chosen by cancelDownloadingAndDoAction once the previous download has
     * been stopped.
     */
    private void doAction(MGPurchaseContentsManager$ACTION_TYPE type, MGOnlineContentsListItem item,
            boolean forceDownload, MGTaskManager$ConnectionNotifyListener listener, boolean checkFiles,
            boolean addToHead, boolean waitNotify) {
        switch (type) {
            case SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING:
                {
                    item.setProgress(0);
                    item.setDownloadedBytes(0);
                    item.setTotalBytes(0);
                    // Deletes the cid's "license" path recursively, so the next check order starts
                    // without the look-inside licence.
                    StringBuilder builder = new StringBuilder(item.contentsId).append(File.separatorChar).append("license");
                    MGFileManager manager = fileManager;
                    MGFileManager.deleteRecursively(builder.toString());
                    // Without waitNotify, the check order is sent straight to downloadManager with
                    // the caller's listener. With waitNotify, the item waits for notification and
                    // goes through registerBuyAndDownload, so the result arrives at
                    // buyNotifyListener.
                    if (!waitNotify) {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING);
                        downloadManager.requestCheckOrder(item.contentsId, forceDownload, listener, checkFiles, addToHead, false, true);
                        break;
                    }
                    item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                    registerBuyAndDownload(item, listener, checkFiles, addToHead, true, null);
                    break;
                }
            case DELETE_CONTENTS:
                removeContents(item.contentsId);
                break;
            case REFUND:
                doRefundContents(item, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a refresh task and replaces the reference to any earlier one; access$2800 clears it
     * when the task ends.
     */
    static void access$300(MGPurchaseContentsManager manager) {
        manager.refreshTask = new MGPurchaseContentsManager$7(manager);
        manager.refreshTask.execute(new Void[0]);
    }

    static void access$400(MGPurchaseContentsManager manager, int errorCode) {
        manager.stopContentsListUpdate(errorCode);
    }

    /**
     * Removes a single item from the cover register under coverLock.
     */
    static void access$500(MGPurchaseContentsManager manager, MGOnlineContentsListItem item) {
        synchronized (manager.coverLock) {
            manager.coverRetreiveRegister.remove(item);
        }
    }

    /**
     * Refund through the cancel path, with no context and every flag false.
     */
    static void access$600(MGPurchaseContentsManager manager, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener) {
        manager.cancelDownloadingAndDoAction(MGPurchaseContentsManager$ACTION_TYPE.REFUND, null, item, false, listener,
                false, false, false);
    }

    static void access$700(MGPurchaseContentsManager manager, MGPurchaseContentsManager$ACTION_TYPE type,
            MGOnlineContentsListItem item, boolean forceDownload, MGTaskManager$ConnectionNotifyListener listener,
            boolean checkFiles, boolean addToHead, boolean waitNotify) {
        manager.doAction(type, item, forceDownload, listener, checkFiles, addToHead, waitNotify);
    }

    /**
     * Removing a finished executor is what lets isBusy and isContentsListUpdating return false
     * again.
     */
    static void access$800(MGPurchaseContentsManager manager, MGPurchaseContentsManager$ListByCidExecutor executor) {
        manager.listByCidExecutors.remove(executor);
    }

    /**
     * Posts a message with result code -100 through notifyResult.
     */
    static void access$900(MGPurchaseContentsManager manager, String message, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener) {
        manager.notifyResult(message, -100, item, listener);
    }

    /**
     * Unlike the public overload (checkFiles and addToHead true), this path passes checkFiles and
     * addToHead false and lets the caller choose forceDownload.
     */
    static void access$1000(MGPurchaseContentsManager manager, List list,
            MGTaskManager$GetContentsListConnectionListener listener, boolean forceDownload) {
        manager.requestContentsListByCid(list, listener, forceDownload, false, false);
    }

    static void access$1100(MGPurchaseContentsManager manager, boolean flag) {
        synchronized (manager.listUpdateWait) {
            manager.listUpdateFlag = flag;
        }
    }

    /**
     * The message is only posted when context is an Activity; with any other context the result is
     * dropped and the listener is never called. Delivery happens on mainThreadHandler's thread.
     */
    private void notifyResult(String message, int resultCode, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener) {
        if (context instanceof Activity) {
            mainThreadHandler.post(new MGPurchaseContentsManager$12(this, resultCode, item, listener, message));
        }
    }

    /**
     * Error results go straight to the listener: a null list gives -2 with "400", and a missing
     * worker handler gives -7 with "L04".
     */
    private void requestContentsListByCid(List list, MGTaskManager$GetContentsListConnectionListener listener,
            boolean forceDownload, boolean checkFiles, boolean addToHead) {
        if (list == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid error end. contentsIdList is null!!");
            if (listener != null) {
                listener.onContentsListResult(-2, null, "400");
            }
        } else if (listByCidSubHandler == null) {
            Log.w("PUBLIS",
                    "MGPurchaseContentsManager::requestContentsListByCid cancelled. application may be finished");
            if (listener != null) {
                listener.onContentsListResult(-7, null, "L04");
            }
        } else {
            MGPurchaseContentsManager$ListByCidExecutor executor = new MGPurchaseContentsManager$ListByCidExecutor(context,
                    list, listener, forceDownload, checkFiles, addToHead);
            MGPurchaseContentsManager$ListByCidExecutor.access$300(executor, this, accountManager);
            // The executor joins listByCidExecutors before it is posted, so busy checks already
            // count it while it waits in the queue.
            listByCidExecutors.add(executor);
            listByCidSubHandler.post(executor);
        }
    }

    /**
     * Returns true only when the content can be opened now: the files are complete, or an update
     * download was started over complete files. Every false path either requests a check order or
     * download, or leaves an existing request alone.
     */
    private boolean selectContent(MGOnlineContentsListItem item, boolean forceDownload,
            MGTaskManager$ConnectionNotifyListener listener, boolean checkFiles, boolean addToHead,
            boolean isSwitching, MGContentsManager$MGLicense license, boolean isAutoDownload,
            MGPurchaseContentsManager$DelayEvaluationMode mode, boolean checkVersion) {
        // A PRE-mode call is refused while a full delayed check runs for the same cid; the
        // FULL-mode call from that check gets past this test.
        synchronized (delayEvaluatingCids) {
            if (mode == MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE
                    && delayEvaluatingCids.containsKey(item.contentsId)) {
                return false;
            }
        }
        boolean result;
        // Switching away from a look-inside download cancels it first; doAction then sends a new
        // check order.
        if (isSwitching && item.isLookinsideDownloading()) {
            cancelDownloadingAndDoAction(MGPurchaseContentsManager$ACTION_TYPE.SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING,
                    null, item, forceDownload, listener, checkFiles, addToHead, false);
            result = false;
        } else {
            ContentsInfo info = contentsDbManager.getContentsInfo(item.contentsId);
            MGContentsManager$MGLicense loadedLicense;
            if (license != null) {
                loadedLicense = license;
            } else {
                // Items matching status mask 280 load their licence sorted in full; all others use
                // the minimal sort.
                boolean minimal = !item.matchesStatusMask(280);
                loadedLicense = loadLicenseForCurrent(item.contentsId,
                        minimal ? MGContentsManager$LoadLicenseSortMode.SORT_MINIMAL
                        : MGContentsManager$LoadLicenseSortMode.SORT_FULL);
            }
            // With no licence, a check order is sent unless one is already requested for the cid.
            if (loadedLicense == null) {
                if (!downloadManager.isRequested(item.contentsId)) {
                    if (item.isDownloadWaitTarget()) {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                    }
                    prepareLicenseFiles(item, (MGContentsManager$MGLicense) null);
                    boolean useVersion;
                    // The stored version goes with the request when stored info exists and is
                    // either not under delayed evaluation or has the same version as the item. For
                    // example, stored version 3, item version 3 and delayEvaluation true still
                    // sends version 3; stored version 2 with item version 3 sends none.
                    if (info != null && (!info.delayEvaluation || info.version.equals(item.getVersion()))) {
                        useVersion = true;
                    } else {
                        useVersion = false;
                    }
                    downloadManager.requestCheckOrder(item.contentsId, forceDownload, listener, checkFiles, addToHead,
                            false, isAutoDownload, useVersion, useVersion ? info.version : null);
                }
                result = false;
            } else if (downloadManager.isDownloading(item.contentsId) && item.matchesStatusMask(27)) {
                loadedLicense.downloadList.clear();
                downloadManager.requestDownload(loadedLicense, 2, false, listener, checkFiles, addToHead, true);
                Log.i("PUBLIS", "MGPurchaseContentManager#selectContent() order change cid=" + item.contentsId);
                result = false;
            } else if (downloadManager.isRequested(item.contentsId)) {
                Log.i("PUBLIS", "MGPurchaseContentsManager:selectContent() already contain DlReqInfoList cid=" + item.contentsId);
                result = false;
            } else {
                // During a delayed check, info missing from the database is taken from the first
                // entry of the contents list parsed for the cid.
                if (info == null && (MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE == mode
                        || MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_FULL == mode)) {
                    String cid = item.contentsId;
                    MGFileManager manager = fileManager;
                    ArrayList list = parseContentsList(cid);
                    if (list != null && !list.isEmpty()) {
                        info = (ContentsInfo) list.get(0);
                    }
                }
                // Any of these three conditions discards the licence in favour of a new check
                // order: no info at all, delayed-evaluation info that fails the item's check, or
                // an item version above the licence's (checkVersion with item 5 against licence
                // 4).
                if (info == null) {
                    prepareLicenseFiles(item, (MGContentsManager$MGLicense) null);
                    downloadManager.requestCheckOrder(item.contentsId, forceDownload, listener, checkFiles, addToHead, false,
                            isAutoDownload);
                    result = false;
                } else if (info != null && info.delayEvaluation && item.checkBoolean(new MGPurchaseContentsManager$2(this))) {
                    prepareLicenseFiles(item, (MGContentsManager$MGLicense) null);
                    downloadManager.requestCheckOrder(item.contentsId, forceDownload, listener, checkFiles, addToHead, false,
                            isAutoDownload);
                    result = false;
                } else if (checkVersion && item.getVersion() > loadedLicense.getVersion()) {
                    prepareLicenseFiles(item, (MGContentsManager$MGLicense) null);
                    downloadManager.requestCheckOrder(item.contentsId, forceDownload, listener, checkFiles, addToHead, false,
                            isAutoDownload);
                    result = false;
                } else {
                    // With a caller-supplied licence (the delayed full check verifies it first),
                    // completeness means an empty download list. Otherwise the test depends on
                    // checkFiles and the mode.
                    boolean filesComplete;
                    if (license != null) {
                        if (loadedLicense.downloadList.size() == 0) {
                            filesComplete = true;
                        } else {
                            filesComplete = false;
                        }
                    } else if (checkFiles && MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE == mode) {
                        filesComplete = verifyAndCollect(loadedLicense, info, fileManager);
                    } else if (checkFiles) {
                        filesComplete = verifyLicenseForUpdate(loadedLicense, info, fileManager);
                    } else {
                        filesComplete = MGContentsManager.isLicenseValid(loadedLicense, fileManager);
                    }
                    // In PRE mode, incomplete files give false without requesting anything.
                    if (!filesComplete && MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE == mode) {
                        result = false;
                    } else if (!filesComplete) {
                        // A licence count of -1 becomes 0, which never allows progressive reading;
                        // a count of 2 sets a progressive-downloading status, except for
                        // non-look-inside items that are download-wait targets.
                        int index = getLicenseCount(loadedLicense);
                        if (canProgressiveDownload(index == -1 ? 0 : index)) {
                            if (item.isLookInside()) {
                                item.setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING);
                            } else if (!item.isDownloadWaitTarget()) {
                                item.setContentsStatus(ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING);
                            }
                        } else if (item.isLookInside()) {
                            item.setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING);
                        } else if (item.isDownloadWaitTarget()) {
                            item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                        }
                        prepareLicenseFiles(item, loadedLicense);
                        downloadManager.requestDownload(loadedLicense, 2, false, listener, checkFiles, addToHead,
                                isAutoDownload);
                        result = false;
                    } else if (info != null && info.needsUpdate) {
                        prepareLicenseFiles(item, loadedLicense);
                        downloadManager.requestDownload(loadedLicense, 4, true, new MGPurchaseContentsManager$3(this),
                                checkFiles, addToHead, isAutoDownload);
                        result = true;
                    } else {
                        // Look-inside statuses leave the stored delayed-evaluation fields
                        // untouched.
                        boolean isLookInsideStatus = false;
                        switch (item.getContentsStatus()) {
                            case LOOKINSIDE_DOWNLOAD_QUEUING:
                            case LOOKINSIDE_DOWNLOADED:
                            case LOOKINSIDE_DOWNLOADING:
                            case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
                                isLookInsideStatus = true;
                                break;
                            default:
                                break;
                        }
                        if (!isLookInsideStatus) {
                            // the full content is present, so the delayed evaluation state is reset
                            ContentsInfo storedInfo = contentsDbManager.getContentsInfo(item.contentsId);
                            if (storedInfo != null) {
                                storedInfo.delayEvaluation = false;
                                storedInfo.delayEvaluationStart = -1;
                                storedInfo.delayEvaluationEnd = -1;
                                contentsDbManager.saveContentsInfoSafe(storedInfo);
                            }
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hands the data to the database worker; returns false without doing anything while that
     * worker does not exist.
     */
    static boolean access$1300(MGPurchaseContentsManager manager, byte[] data,
            MGPurchaseContentsManager$DbUpdatedListener listener, FutureTask task, int type) {
        boolean posted;
        if (manager.updateDbSubHandler == null) {
            posted = false;
        } else {
            MGPurchaseContentsManager$UpdateDbSubHandler.access$200(manager.updateDbSubHandler, data, listener, task, type);
            posted = true;
        }
        return posted;
    }

    /**
     * Same as access$1300, with the extra flag passed through to the worker.
     */
    static boolean access$1400(MGPurchaseContentsManager manager, byte[] data,
            MGPurchaseContentsManager$DbUpdatedListener listener, boolean flag, FutureTask task, int type) {
        boolean posted;
        if (manager.updateDbSubHandler == null) {
            posted = false;
        } else {
            MGPurchaseContentsManager$UpdateDbSubHandler.access$300(manager.updateDbSubHandler, data, listener, flag,
                    task, type);
            posted = true;
        }
        return posted;
    }

    /**
     * Blocks the calling thread until the preview renderer's all-loaded listener, built with this
     * latch, counts it down, or until 300 seconds pass. A timeout is ignored and an interrupt is
     * only printed, so the method returns either way.
     */
    static void access$1700(MGPurchaseContentsManager manager, MGOnlineContentsListItem item) {
        CountDownLatch latch = new CountDownLatch(1);
        Context context = manager.context;
        MGFileManager fileManager = manager.fileManager;
        MGTaskManager taskManager = manager.taskManager;
        PreviewRenderer renderer = new PreviewRenderer(context, fileManager);
        renderer.setPreviewAllLoadedListener(new MGPurchaseContentsManager$8(manager, latch));
        renderer.prepare(item);
        try {
            latch.await(300L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static void access$1800(MGPurchaseContentsManager manager, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener) {
        manager.doRefundContents(item, listener);
    }

    /**
     * Deletion through the cancel path, with no listener and every flag false.
     */
    static void access$1900(MGPurchaseContentsManager manager, MGOnlineContentsListItem item) {
        manager.cancelDownloadingAndDoAction(MGPurchaseContentsManager$ACTION_TYPE.DELETE_CONTENTS, null, item, false,
                null, false, false, false);
    }

    static void access$2100(MGPurchaseContentsManager manager) {
        synchronized (manager.coverLock) {
            manager.coverRetreiveRegister.clear();
        }
    }

    /**
     * True only when the item is not cached, has no stored info, files are being checked and no
     * download is running for it.
     */
    private boolean isUnregisteredContent(MGOnlineContentsListItem item, boolean checkFiles) {
        return !item.isCached() && contentsDbManager.getContentsInfo(item.contentsId) == null && checkFiles
                && !downloadManager.isDownloading(item.contentsId);
    }

    /**
     * Each of these three helpers clears one field and always returns null.
     */
    static MGPurchaseContentsManager$CoverRetreiveRegister access$2600(MGPurchaseContentsManager manager) {
        manager.coverRetreiveRegister = null;
        return null;
    }

    static AsyncTask access$2700(MGPurchaseContentsManager manager) {
        manager.coverTask = null;
        return null;
    }

    static AsyncTask access$2800(MGPurchaseContentsManager manager) {
        manager.refreshTask = null;
        return null;
    }

    /**
     * Pending cache updates are resolved first, then the running executor is told to stop and
     * finished under listUpdateWait.
     */
    private void stopContentsListUpdate(int errorCode) {
        cancelPendingUpdates();
        boolean wasUpdating;
        synchronized (listUpdateWait) {
            if (updateContentsListExecutor != null) {
                // wasUpdating records whether the executor was still processing; that is what
                // observers get as the second flag.
                if (updateContentsListExecutor.isProcessing()) {
                    MGPurchaseContentsManager$UpdateContentsListExecutor.access$600(updateContentsListExecutor, false);
                    wasUpdating = true;
                } else {
                    wasUpdating = false;
                }
                updateContentsListExecutor.finish();
            } else {
                wasUpdating = false;
            }
        }
        // Observers are notified outside listUpdateWait; only afterwards does the executor's reply
        // get a response.
        notifyContentsListUpdating(false, wasUpdating, true, errorCode);
        synchronized (listUpdateWait) {
            if (updateContentsListExecutor != null) {
                MGPurchaseContentsManager$GetConnectionReply reply = updateContentsListExecutor.reply;
                if (reply != null) {
                    // The executor's reply receives a response whose result code is converted from
                    // errorCode, with the second argument true.
                    MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                    response.resultCode = MGConnectionManager.toResultCode(errorCode);
                    reply.onReply(response, true);
                }
            }
        }
    }

    /**
     * Drops the executor under listUpdateWait; isContentsListUpdating then depends only on the
     * per-cid executors.
     */
    static void access$4000(MGPurchaseContentsManager manager) {
        synchronized (manager.listUpdateWait) {
            manager.updateContentsListExecutor = null;
        }
    }

    /**
     * Stops tasks, then quits both worker loopers and drops their handlers. Later posts fail as
     * described at their fields, and initHandlerThreads can create them again.
     */
    public final void release() {
        cancelTasks();
        if (updateDbSubHandler != null) {
            MGPurchaseContentsManager$UpdateDbSubHandler.access$000(updateDbSubHandler);
            updateDbSubHandler.getLooper().quit();
            updateDbSubHandler = null;
        }
        if (listByCidSubHandler != null) {
            listByCidSubHandler.cancelAll();
            listByCidSubHandler.getLooper().quit();
            listByCidSubHandler = null;
        }
    }

    public final void initHandlerThreads() {
        if (updateDbSubHandler == null) {
            // Each thread starts only when its handler is missing, so repeated calls are no-ops.
            // The constructor's 10 is the Android background thread priority, and setPriority(1)
            // is Java's minimum priority.
            HandlerThread thread = new HandlerThread("UpdateDbSubHandlerThread", 10);
            thread.setPriority(1);
            thread.start();
            updateDbSubHandler = new MGPurchaseContentsManager$UpdateDbSubHandler(this, thread.getLooper());
        }
        if (listByCidSubHandler == null) {
            HandlerThread thread = new HandlerThread("ListByCidSybHandlerThread", 10);
            thread.setPriority(1);
            thread.start();
            listByCidSubHandler = new MGPurchaseContentsManager$ListByCidSubHandler(this, thread.getLooper());
        }
    }

    /**
     * holdFlag is only set and cleared in this code.
     */
    public final void clearHoldFlag() {
        holdFlag = false;
    }

    public final void setHoldFlag() {
        holdFlag = true;
    }

    /**
     * Lays a pending update's items (the saved snapshot) over the current ones; the operator
     * releases the cache's write lock.
     */
    public final void cancelPendingUpdates() {
        // updateLock is reentrant, so clearAllContents can call this while it already holds the
        // lock.
        updateLock.lock();
        try {
            MGContentsManager.sharedWriteLock.lock();
            MGContentsManager.sharedCache.operate(new MGPurchaseContentsManager$10(this));
        } finally {
            updateLock.unlock();
        }
    }

    final void startContentsListUpdate() {
        // When the list has not been loaded yet, the update is stopped with code 7 instead of
        // starting the $11 task.
        if (!isContentsListReady()) {
            stopContentsListUpdate(7);
        } else {
            new MGPurchaseContentsManager$11(this).execute(new Void[0]);
        }
    }

    // returns true once three retries have been counted
    public final synchronized boolean countRetryAndCheckLimit() {
        // Calls 1 and 2 return false; call 3 and every later call return true until
        // resetRetryCount.
        counter++;
        return counter >= 3;
    }

    public final synchronized void resetRetryCount() {
        counter = 0;
    }

    public final void resetConnection() {
        networkConnection.resetNetworkStarting();
        MGConnectionManager.cancelAll();
    }

    /**
     * Returns false without changing anything while a list update is running.
     */
    public final boolean clearAllContents() {
        boolean result = true;
        updateLock.lock();
        try {
            if (isContentsListUpdating()) {
                return false;
            }
            // Under updateLock: restore any saved list, clear tables and cache, drop download
            // requests and connections, clear bookshelf changes, then resolve pending updates.
            endUpdateContentsList();
            clearContentsData();
            contentsDbManager.clearDownloadList();
            MGConnectionManager.cancelAll();
            contentsDbManager.clearBookshelfChanges();
            cancelPendingUpdates();
        } finally {
            updateLock.unlock();
        }
        // Observers are told with status 0 only after updateLock is released.
        notifyContentsListUpdating(false, false, true, 0);
        networkConnection.resetNetworkStarting();
        return result;
    }

    public final boolean isBusy() {
        // True while the full list update runs, a per-cid fetch is queued or running, or any
        // delayed check is in progress.
        return isContentsListUpdating() || !listByCidExecutors.isEmpty() || isDelayEvaluating();
    }

    protected final boolean isDelayEvaluating() {
        boolean evaluating;
        synchronized (delayEvaluatingCids) {
            if (!delayEvaluatingCids.isEmpty()) {
                evaluating = true;
            } else {
                evaluating = false;
            }
        }
        return evaluating;
    }

    public final boolean hasUpdateDate() {
        // Counts as having a date only when the stored value is non-null, non-empty and not the
        // fourteen-zero string.
        String date = getListLastUpdate();
        return date != null && !date.equals("") && !date.equals("00000000000000");
    }

    public final boolean needsContentsListUpdate() {
        // Requires a loaded list plus either a pending network start or an update in progress.
        return isContentsListReady() && (networkConnection.isNetworkStarting() || isContentsListUpdating());
    }

    public final MGPurchaseContentsManager$ContentsManagerToolsForSync getToolsForSync() {
        return toolsForSync;
    }

    public final boolean canStartUpdate() {
        // An update may start only when no network start, connection, purchase registration or
        // download request is pending.
        return !networkConnection.connecting && !MGConnectionManager.isBusy() && !hasBuyContentsInfo()
                && !downloadManager.hasRequests();
    }

    /**
     * Posts the cache loading to mainThreadHandler and waits on the latch with no timeout, so it
     * must not be called on that handler's own thread, or it never returns. Cids still unlisted
     * afterwards are skipped; after an interrupt the list comes back empty.
     */
    public final ArrayList getItemsByCid(List list) {
        CountDownLatch latch = new CountDownLatch(1);
        mainThreadHandler.post(new MGPurchaseContentsManager$15(this, list, latch));
        ArrayList items = new ArrayList<>();
        try {
            latch.await();
            for (String cid : (List<String>) list) {
                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * notifyResult delivers messages only while this context is an Activity.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    public final void startPurchaseDownload(Context context, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener, boolean checkFiles, boolean addToHead) {
        // The short form always waits for notification and has no check-order listener.
        startPurchaseDownload(context, item, listener, checkFiles, addToHead, true, null);
    }

    public final void startPurchaseDownload(Context context, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener, boolean checkFiles, boolean addToHead,
            boolean waitNotify, MGPurchaseContentsManager$OnCheckOrderNotifyListener checkOrderListener) {
        ContentsListStatus$ContentsStatus status = item.getContentsStatus();
        // A finished look-inside item is first switched to notify-waiting and then registered like
        // any other status. A look-inside download still running is cancelled first, with
        // waitNotify true, so doAction does the registration.
        switch (status) {
            case LOOKINSIDE_DOWNLOADED:
                item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                // falls through
            default:
                registerBuyAndDownload(item, listener, checkFiles, addToHead, waitNotify, checkOrderListener);
                break;
            case LOOKINSIDE_DOWNLOADING:
            case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
                cancelDownloadingAndDoAction(MGPurchaseContentsManager$ACTION_TYPE.SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING,
                        context, item, false, listener, checkFiles, addToHead, true);
                break;
        }
    }

    public final void setManagers(MGDatabaseManager databaseManager, MGFileManager fileManager,
            MGDownloadManager downloadManager, MGTaskManager taskManager, MGAccountManager accountManager,
            BillingManager billingManager, SyncManager syncManager, NetworkConnection connection) {
        // Must run before initialize or any request method; each call also adds billingObserver to
        // billingManager again.
        super.setManagers(databaseManager, fileManager, taskManager);
        this.contentsDbManager = databaseManager;
        this.fileManager = fileManager;
        this.downloadManager = downloadManager;
        this.taskManager = taskManager;
        this.accountManager = accountManager;
        this.billingManager = billingManager;
        this.billingManager.addObserver(billingObserver);
        this.syncManager = syncManager;
        networkConnection = connection;
    }

    public final void restartBilling(MGOnlineContentsListItem item) {
        // A null item is ignored.
        if (item != null) {
            Log.i("PUBLIS", "### restartBilling cid=" + item.contentsId);
            // Marked like RESULT_DO_RESTORE_TRANSACTION does, so finishRestoreTransaction puts the
            // item back when the restore ends.
            item.setCached(true);
            billingManager.restorePurchase(context, item);
        }
    }

    public final void requestContentsListByCid(String cid, MGTaskManager$GetContentsListConnectionListener listener) {
        // A null cid gives -2 with "400"; otherwise the cid is wrapped in a one-element list.
        if (cid == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid error end. contentsId is null!!");
            if (listener != null) {
                listener.onContentsListResult(-2, null, "400");
            }
        } else {
            List list = new ArrayList<>();
            list.add(cid);
            requestContentsListByCid(list, listener);
        }
    }

    public final void requestContentsListByCid(List list, MGTaskManager$GetContentsListConnectionListener listener) {
        // Public requests always check files and add to the head of the queue, without forcing the
        // download.
        requestContentsListByCid(list, listener, false, true, true);
    }

    public final boolean startContentCheckDelayEvaluation(Context context, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener, boolean checkFiles, boolean addToHead,
            boolean isSwitching, boolean isAutoDownload, boolean checkVersion) {
        // Returns true once the check service has been asked to run, not when the content is
        // ready.
        boolean started;
        if (!isDelayEvaluationTarget(item)) {
            started = false;
        } else {
            // The cid and its parameters are recorded under the map's monitor before the service
            // starts, so doContentCheckDelayEvaluationFull can find them. A cid already under
            // evaluation returns false and the earlier parameters stay.
            synchronized (delayEvaluatingCids) {
                if (delayEvaluatingCids.containsKey(item.contentsId)) {
                    return false;
                }
                delayEvaluatingCids.put(item.contentsId, item.contentsId);
                delayEvaluationPreDataMap.put(item.contentsId,
                        new MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData(listener, checkFiles, addToHead,
                                isSwitching, isAutoDownload, checkVersion));
            }
            Intent intent = new Intent();
            // The cid travels as the "CID" extra of an explicit intent to the delayed full-check
            // service.
            intent.setClass(context, MGContentsManagerDoCheckContentDelayEvaluationFullIntentService.class);
            intent.putExtra("CID", item.contentsId);
            context.startService(intent);
            started = true;
        }
        return started;
    }

    public final boolean selectContent(MGOnlineContentsListItem item, MGTaskManager$ConnectionNotifyListener listener,
            boolean checkFiles, boolean addToHead, boolean isSwitching, MGContentsManager$MGLicense license,
            boolean isAutoDownload, boolean checkVersion) {
        // Public calls never force a download; a delayed-evaluation target is checked in PRE mode,
        // any other item with no delay mode.
        return selectContent(item, false, listener, checkFiles, addToHead, isSwitching, license, isAutoDownload,
                isDelayEvaluationTarget(item) ? MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE
                : MGPurchaseContentsManager$DelayEvaluationMode.NONE, checkVersion);
    }

    /**
     * Returns false, doing nothing, unless every listed condition is clear.
     */
    final boolean startUpdateContentsListBySplitOrder(MGPurchaseContentsManager$GetConnectionReply reply) {
        boolean result = false;
        updateLock.lock();
        try {
            synchronized (listUpdateWait) {
                if (!(!MGConnectionManager.isBusy() && !networkConnection.isNetworkStarting() && !isContentsListUpdating()
                        && !hasBuyContentsInfo() && !downloadManager.hasRequests()
                        && !syncManager.isRunning(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND)
                        && updateContentsListExecutor == null)) {
                    Log.e("PUBLIS", "MGPurchaseContentsManager:startUpdateContentsListBySplitOrder() fail condition");
                    return result;
                }
                // Under both locks any saved list is restored and listUpdateFlag is cleared before
                // the new executor exists.
                endUpdateContentsList();
                listUpdateFlag = false;
            }
        } finally {
            updateLock.unlock();
        }
        // The new executor runs on the calling thread while listUpdateWait is held, and the method
        // returns true after run returns.
        synchronized (listUpdateWait) {
            updateContentsListExecutor = new MGPurchaseContentsManager$UpdateContentsListExecutor(reply, listUpdateWait);
            MGPurchaseContentsManager$UpdateContentsListExecutor.access$500(updateContentsListExecutor, this, syncManager,
                    contentsDbManager, networkConnection);
            updateContentsListExecutor.run();
            return true;
        }
    }

    /**
     * Returns true when the content was removed here, or when cid is not listed and nothing is
     * done. It returns false while the deletion waits for a download cancel.
     */
    public final boolean deleteDownloadContents(String cid, MGPurchaseContentsManager$DeleteDownloadContentsListener listener) {
        boolean deleted = true;
        MGOnlineContentsListItem item = getOnlineContentsItem(cid);
        if (item != null) {
            if (item.matchesStatusMask(31)) {
                // the download is cancelled first; the observer finishes the deletion
                addObserver(new MGPurchaseContentsManager$13(this, cid, item, listener));
                downloadManager.cancelDownloading(cid);
                deleted = false;
            } else {
                item.setDeleting(true);
                updateLock.lock();
                try {
                    // A title that is complete and not expired goes back to
                    // purchased-not-downloaded; every other title becomes not purchased.
                    if (item.isDownloadComplete() && !item.isExpired()) {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED);
                    } else {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED);
                    }
                } finally {
                    updateLock.unlock();
                }
                removeContents(cid);
                item.setDeleting(false);
            }
        }
        return deleted;
    }

    public final boolean isDelayEvaluationTarget(MGOnlineContentsListItem item) {
        // Only owned titles with no download request and no purchase registration in progress
        // qualify.
        return item.supportsDelayEvaluation() && isDelayEvaluationAllowed(item.contentsId)
                && !downloadManager.isRequested(item.contentsId) && !buyContentsInfoMap.containsKey(item.contentsId);
    }

    public final boolean hasPendingDelayEvaluation(MGOnlineContentsListItem item, boolean checkFiles) {
        // True for a non-look-inside item whose stored info is under delayed evaluation, while
        // files are being checked and no download is running.
        return !item.isLookInside() && contentsDbManager.getContentsInfo(item.contentsId) != null
                && contentsDbManager.getContentsInfo(item.contentsId).delayEvaluation && checkFiles
                && !downloadManager.isDownloading(item.contentsId);
    }

    public final boolean checkLicenseFiles(MGContentsManager$MGLicense license, MGFileManager manager) {
        boolean result = false;
        // A null licence or an unlisted cid gives false. Delayed-evaluation targets are verified
        // without stored info.
        if (license != null) {
            MGOnlineContentsListItem item = getOnlineContentsItem(license.contentsId);
            if (item != null) {
                result = isDelayEvaluationTarget(item) ? verifyLicenseFilesNoInfo(license, manager)
                        : verifyLicenseFiles(license, null, manager);
            }
        }
        return result;
    }

    public final boolean isUnregisteredDelayTarget(MGOnlineContentsListItem item, boolean checkFiles) {
        // True for an item with no cache, stored info or running download that is also a
        // delayed-evaluation target.
        return isUnregisteredContent(item, checkFiles) && isDelayEvaluationTarget(item);
    }

    public final boolean setDownloadWaitingIfNeeded(MGOnlineContentsListItem item, boolean checkFiles) {
        boolean changed;
        // The status changes only when files are being checked and the item passes the $1 check;
        // the return value reports the change.
        if (checkFiles && item.checkBoolean(new MGPurchaseContentsManager$1(this))) {
            item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Runs the full delayed check for one cid with the parameters recorded by
     * startContentCheckDelayEvaluation.
     */
    final void doContentCheckDelayEvaluationFull(String cid) {
        MGContentsManager$MGLicense license = null;
        MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData data;
        synchronized (delayEvaluatingCids) {
            data = (MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData) delayEvaluationPreDataMap.get(cid);
        }
        try {
            MGOnlineContentsListItem item = getOnlineContentsItem(cid);
            // Every return below still passes through the finally block, so the cid is always
            // released and a new check can start.
            if (item == null) {
                Log.e("PUBLIS",
                        "MGPurchaseContentsManager:doContentCheckDelayEvaluationFull() item==null cid=" + cid);
                return;
            }
            // Missing parameters, for example after clearDelayEvaluationData, end the check with a
            // download-error event on the item.
            if (data == null) {
                item.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_ERROR);
                return;
            }
            // When needsWait is set, the check waits 5000 ms first; an interrupt only cuts the
            // wait short.
            if (data.needsWait) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // For unregistered content, a licence that loads with an error has its file deleted
            // and is not used. The files are then verified against stored or parsed info before
            // the FULL-mode selectContent runs.
            if (isUnregisteredContent(item, data.checkFiles)) {
                MGContentsManager$MGLicense loadedLicense = loadLicenseForCurrent(item.contentsId,
                        MGContentsManager$LoadLicenseSortMode.SORT_FULL);
                if (loadedLicense != null && loadedLicense.error != null) {
                    deleteLicenseFile(item.contentsId);
                } else {
                    license = loadedLicense;
                }
                ContentsInfo info = contentsDbManager.getContentsInfo(cid);
                if (info == null) {
                    String itemCid = item.contentsId;
                    MGFileManager manager = fileManager;
                    ArrayList list = parseContentsList(itemCid);
                    if (list != null && !list.isEmpty()) {
                        info = (ContentsInfo) list.get(0);
                    }
                }
                verifyLicenseFiles(license, info, fileManager);
            }
            // Only a true result, meaning the content is openable, raises the downloaded event.
            if (selectContent(item, data.forceDownload, data.listener, data.checkFiles, data.addToHead,
                    data.isSwitching, license, data.isAutoDownload,
                    MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_FULL, data.checkVersion)) {
                item.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOADED);
            }
        } finally {
            synchronized (delayEvaluatingCids) {
                delayEvaluationPreDataMap.remove(cid);
                delayEvaluatingCids.remove(cid);
            }
        }
    }

    /**
     * Clears only the parameters and leaves delayEvaluatingCids as is, so a check that starts
     * afterwards finds no data and reports a download error.
     */
    protected final void clearDelayEvaluationData() {
        synchronized (delayEvaluatingCids) {
            delayEvaluationPreDataMap.clear();
        }
    }

    public final void requestContentsUpdate(String cid) {
        // The update runs on mainThreadHandler's thread.
        mainThreadHandler.post(new MGPurchaseContentsManager$9(this, cid));
    }

    public final boolean hasBuyContentsInfo() {
        return buyContentsInfoMap != null && !buyContentsInfoMap.isEmpty();
    }

    public final boolean isDownloadRequested(String cid) {
        return downloadManager.isRequested(cid);
    }

    /**
     * Ends the purchase registration for cid, so a later registerBuyAndDownload stores new
     * settings and isDelayEvaluationTarget can become true again.
     */
    final void deleteContentsNotifyListener(String cid) {
        Log.i("PUBLIS", "## deleteContentsNotifyListener cid=" + cid);
        buyContentsInfoMap.remove(cid);
    }

    public final boolean isContentsListUpdating() {
        // Lock order is statusLock, then listUpdateWait.
        statusLock.lock();
        try {
            synchronized (listUpdateWait) {
                // Not updating only when there is no executor, or it is idle at page -2, and no
                // per-cid executor is queued or running.
                if ((updateContentsListExecutor == null
                        || !updateContentsListExecutor.isProcessing() && updateContentsListExecutor.getPage() == -2)
                        && listByCidExecutors.isEmpty()) {
                    return false;
                }
            }
        } finally {
            statusLock.unlock();
        }
        return true;
    }

    final void startCoverRetrieve() {
        if (coverTask == null) {
            List list = new ArrayList<>();
            // The $4 reader fills list from the contents list while the read lock is held.
            MGContentsManager.runContentsListRead(new MGPurchaseContentsManager$4(this, list));
            synchronized (coverLock) {
                boolean registered = false;
                for (MGOnlineContentsListItem item : (List<MGOnlineContentsListItem>) list) {
                    HashMap map = CoverUtils.getCoverVersions(contentsDbManager);
                    // An item whose tmp file exists and whose cover version is unchanged is
                    // skipped. For example, with ten listed items of which seven are skipped, a
                    // register sized for ten holds three.
                    if (hasTmpFile(item.contentsId) && !CoverUtils.isCoverUpdated(item.contentsId, map)) {
                        continue;
                    }
                    if (coverRetreiveRegister == null) {
                        coverRetreiveRegister = new MGPurchaseContentsManager$CoverRetreiveRegister(list.size());
                    }
                    synchronized (coverLock) {
                        coverRetreiveRegister.add(item);
                        registered = true;
                    }
                }
                // The listener is set and a task started only when something was registered and no
                // task exists yet.
                if (registered) {
                    coverRetreiveRegister.setListener(new MGPurchaseContentsManager$5(this));
                    if (coverTask == null) {
                        coverTask = new MGPurchaseContentsManager$6(this);
                        coverTask.execute(new Void[0]);
                    }
                }
            }
        }
    }

    final boolean isBuying(String cid) {
        return getBuyContentsInfo(cid) != null;
    }

    public final MGOnlineContentsListItem getOrLoadItem(String cid) {
        // A listed item returns at once. Otherwise loading is posted to mainThreadHandler and the
        // thread waits without a timeout, so this must not be called on that handler's thread; an
        // interrupt leaves the result null.
        MGOnlineContentsListItem item = getOnlineContentsItem(cid);
        if (item == null) {
            CountDownLatch latch = new CountDownLatch(1);
            mainThreadHandler.post(new MGPurchaseContentsManager$14(this, cid, latch));
            try {
                latch.await();
                item = getOnlineContentsItem(cid);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public final void cancelTasks() {
        // cancel(false) stops tasks that have not started, but does not interrupt one that is
        // already running.
        clearDelayEvaluationData();
        if (refreshTask != null) {
            refreshTask.cancel(false);
            refreshTask = null;
        }
        if (coverTask != null) {
            coverTask.cancel(false);
            coverTask = null;
        }
        synchronized (listUpdateWait) {
            if (updateContentsListExecutor != null) {
                MGPurchaseContentsManager$UpdateContentsListExecutor.access$1500(updateContentsListExecutor);
            }
        }
        // Queued per-cid work is dropped, but the worker thread keeps running until release.
        if (listByCidSubHandler != null) {
            listByCidSubHandler.cancelAll();
        }
    }

    /**
     * Whether the stored contents list has been read into the item cache (loadContentsList), so
     * that the screens can show it. Shared, like the cache.
     */
    private static volatile boolean contentsListReady = false;
    /**
     * Held while starting or clearing a list update and while deleting content, so those steps do
     * not interleave.
     */
    final ReentrantLock updateLock = new ReentrantLock();
    /**
     * Held by isContentsListUpdating before it takes listUpdateWait.
     */
    final ReentrantLock statusLock = new ReentrantLock();

    public static boolean isContentsListReady() {
        return contentsListReady;
    }

    public static void resetContentsListState() {
        // The next startContentsListUpdate then stops with code 7 until loadContentsList runs
        // again.
        contentsListReady = false;
    }

    /** A finished list update leaves the list ready. */
    static void notifyUpdateFinished() {
        contentsListReady = true;
    }

    static void clearStatics() {
        // Drops the shared items snapshot without taking sharedWriteLock.
        MGContentsManager.sharedItemsSnapshot = null;
    }

    /**
     * An update that ends without commitContentsList gives the screens back the list they had.
     */
    static void endUpdateContentsList() {
        MGContentsManager.sharedWriteLock.lock();
        try {
            if (MGContentsManager.sharedCache.hasSavedSnapshot()) {
                MGContentsManager.sharedCache.restoreSaved();
            }
            // The snapshot is dropped whether or not a saved list was restored.
            MGContentsManager.sharedItemsSnapshot = null;
        } finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    /**
     * Lays the stored list (the database's current contents list table) into the item cache and
     * gives every item its status.
     */
    final void loadContentsList(boolean full, boolean forceBackUp) {
        MGContentsManager.sharedWriteLock.lock();
        try {
            // The cache is emptied first, so items no longer in the database do not survive the
            // reload.
            MGContentsManager.sharedCache.clearTotal();
            contentsDbManager.loadOnlineContents(MGContentsManager.sharedCache, MGContentsManager.sharedReadLock,
                    MGContentsManager.sharedWriteLock);
            initListVersion();
            applyRenderer(MGContentsManager.sharedCache.values());
            for (Object item : MGContentsManager.sharedCache.values()) {
                refreshOnlineContentsList((MGOnlineContentsListItem) item, forceBackUp, full);
            }
            MGContentsManager.sharedItemsSnapshot = null;
            // Readiness is set before the write lock is released, so a reader that sees the new
            // cache also sees the flag.
            contentsListReady = true;
        } finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    /** Reads the stored list again and tells the observers (status 7). */
    public final void reloadContentsList() {
        new MGPurchaseContentsManager$11(this).execute(new Void[0]);
    }

    final void requestGetContentsListResult(int status) {
        notifyContentsListUpdating(false, true, true, status);
    }

    final void notifyUpdateProgress(boolean start, boolean first, boolean last, int status) {
        notifyContentsListUpdating(start, first, last, status);
    }

    /** The rebuilt list replaces the one the screens were shown during the update. */
    final int refreshContentsList(boolean clear, boolean update) {
        MGContentsManager.sharedWriteLock.lock();
        try {
            // Only the first call of an update saves the snapshot, so later calls keep the
            // pre-update list for endUpdateContentsList to restore; the result is
            // runContentsListUpdate's.
            if (!MGContentsManager.sharedCache.hasSavedSnapshot()) {
                MGContentsManager.sharedCache.saveSnapshot();
            }
            return runContentsListUpdate(clear, update);
        } finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    final void commitContentsList() {
        MGContentsManager.sharedWriteLock.lock();
        try {
            // With the saved list discarded, a later endUpdateContentsList has nothing to restore.
            MGContentsManager.sharedCache.discardSaved();
            MGContentsManager.sharedItemsSnapshot = null;
        } finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    /** Called from the list update's worker thread: observers are told on the main thread. */
    final void notifyListUpdated() {
        mainThreadHandler.post(new Runnable() {
            public void run() {
                notifyContentsListUpdating(false, true, false, 0);
            }
        });
    }

    final void notifyItemChanged(MGOnlineContentsListItem item) {
        // Reports the item's current status to observers for its cid.
        notifyContentsStatusChanged(item.contentsId, item.getContentsStatus());
    }

    /** Signed in: the account manager holds a user id. */
    final boolean isAccountAvailable() {
        return accountManager != null && accountManager.getStoredUserId() != null;
    }

    /** Progressive reading needs at least one file on the device. */
    public static boolean isValidPriority(int priority) {
        // For example, a count of 0 is rejected and a count of 1 allows progressive reading.
        return priority > 0;
    }

    final boolean canProgressiveDownload(int downloadedCount) {
        return isValidPriority(downloadedCount);
    }

    /**
     * A title the user owns (purchased, not expired) may open before its full licence check, also
     * while it is not yet registered (isUnregisteredDelayTarget).
     */
    final boolean isDelayEvaluationAllowed(String cid) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
        return item != null && item.isDownloadComplete() && !item.isExpired();
    }

    /** The title whose purchase is in progress, the first registered one. */
    final MGOnlineContentsListItem getCurrentPurchase() {
        Iterator iterator = buyContentsInfoMap.keySet().iterator();
        // Returns null when no purchase is registered or the cid is no longer listed.
        return iterator.hasNext() ? MGContentsManager.getOnlineContentsItem((String) iterator.next()) : null;
    }

    /** Purchases with an expiry date (see handleResult) stop counting as purchased after it. */
    final void updateExpireDate(String cid, Date expireDate) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
        if (item != null) {
            item.setExpireDate(expireDate);
        }
    }

    /** Items tagged do_not_download keep no download request. */
    final void check_do_not_download(MGOnlineContentsListItem item) {
        // The tags come from getTagsOrEmpty and are matched against the exact string
        // "do_not_download".
        if (java.util.Arrays.asList(item.getTagsOrEmpty()).contains("do_not_download")) {
            item.setDownloadRequested(false);
        }
    }

    /** Sets the app up once its managers are linked: worker threads, then the stored list. */
    public final void initialize() {
        // The worker threads must exist before the stored list is read.
        initHandlerThreads();
        reloadContentsList();
    }

    /**
     * Starts the billing purchase of item; the result comes back to billingObserver, which then
     * asks the server's check order before any download.
     */
    public final boolean purchaseContents(Context context, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener, boolean priceFlag, boolean downloadFlag) {
        // Only the first registration per cid is stored, with waitNotify true and no check-order
        // listener. The method returns true once billing has been asked to buy.
        if (!buyContentsInfoMap.containsKey(item.contentsId)) {
            buyContentsInfoMap.put(item.contentsId, new MGPurchaseContentsManager$BuyContentsInfo(listener, priceFlag,
                    downloadFlag, true, null));
        }
        billingManager.purchaseItem(context, item);
        return true;
    }

    /** Whether a listed item carries tag in the tag group type. */
    public final boolean hasTagGroupContents(SLIM_CONFIG.TagGroupType type, String tag) {
        // Scans the shared cache and stops at the first match.
        for (Object item : MGContentsManager.sharedCache.values()) {
            if (((MGOnlineContentsListItem) item).hasTagInfo(type, tag)) {
                return true;
            }
        }
        return false;
    }

    /** The listed items of cids, in their order; cids not listed are left out. */
    public final List toContentsItems(List cids) {
        List items = new ArrayList();
        for (Object cid : cids) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem((String) cid);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static boolean isPurchased(String cid) {
        // Uses isDownloadComplete only; unlike isDelayEvaluationAllowed it does not check expiry.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
        return item != null && item.isDownloadComplete();
    }

    /** Whether any listed title belongs to the user. */
    public final boolean hasValidCid() {
        // True as soon as one listed item reports isDownloadComplete; false for an empty cache.
        for (Object item : MGContentsManager.sharedCache.values()) {
            if (((MGOnlineContentsListItem) item).isDownloadComplete()) {
                return true;
            }
        }
        return false;
    }

    /** A cover fetch that ended (or failed) leaves the item ready for the next one. */
    public final void resetCoverStatus(String cid) {
        // Unlisted cids are ignored.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
        if (item != null) {
            item.setCoverLoading(false);
        }
    }
}
