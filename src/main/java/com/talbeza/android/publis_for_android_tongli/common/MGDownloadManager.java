/*
 * Queues download requests per contents ID and takes each one through a checkOrder round trip,
 * license installation and a handoff to the download service. Callers add requests with
 * requestCheckOrder or requestDownload; addRequest replaces any queued entry for the same
 * contents, and dlHandler runs the task. onCheckOrderResult writes the license and posts a result
 * code, while handleCheckOrderResult turns a checkOrder outcome into a download task on a
 * background HandlerThread, a network retry wait, a dialog or a status rollback. downloadList,
 * canceledContents and processing are shared across threads and guarded by listLock. setManagers
 * must run before any request, because the collaborators start out null.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.Set;

import org.json.JSONArray;

public class MGDownloadManager implements MGTaskManager$CheckOrderConnectionListener {

    /**
     * The collaborators from here down to networkConnection stay null until setManagers assigns
     * them.
     */
    MGFileManager fileManager;
    MGDatabaseManager databaseManager;
    MGPurchaseContentsManager purchaseContentsManager;
    MGTaskManager taskManager;
    private MGAccountManager accountManager;
    MGDownloadServiceManager downloadServiceManager;
    // 最後にcheckOrderを要求した時刻
    long lastCheckTime;
    // checkOrderのリトライを続けられる時間
    long timeoutMillis;
    /**
     * Retry flag of the most recent checkOrder call, which onCheckOrderResult reads when the server
     * answers with 4.
     */
    boolean checkRetry;
    /**
     * Source of network notifications. networkObserver is added to it while a request waits for a
     * network retry and removed by removeNetworkObserver.
     */
    NetworkConnection networkConnection = null;

    // 通信中のコンテンツリスト
    final ArrayList downloadList = new ArrayList();
    /**
     * Set only when the observer is added to networkConnection and cleared when it is removed; the
     * null check in handleCheckOrderResult keeps it from being added twice.
     */
    Observer networkObserver = null;
    /**
     * Guards downloadList, canceledContents and processing, and the inner operation classes lock
     * it as well.
     */
    final Object listLock = new Object();
    /**
     * Created lazily by getSubThreadHandler; clearSubThreadHandler drops it so that the next use
     * starts a new thread.
     */
    Handler subThreadHandler = null;
    /**
     * Keeps handler creation and the post-and-reschedule sequence in postDownloadTask together.
     */
    final Object handlerLock = new Object();
    // キャンセル要求を受けたコンテンツID
    final Set canceledContents = new HashSet();
    /**
     * True while MGDownloadManager$11 is reissuing pending checkOrder requests.
     */
    boolean processing = false;
    /**
     * Receives the tasks sent by sendTask, the delayed check message 7 and the posted result and
     * resume runnables.
     */
    private final MGDownloadManager$DLHandler dlHandler = new MGDownloadManager$DLHandler(this, (byte) 0);
    final Context context;
    final String userId;

    public MGDownloadManager(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * リクエストをリストへ登録します<br>
     * 同じコンテンツのリクエストが既にある場合は置き換えます
     */
    MGDownloadManager$DlReqInfo addRequest(MGDownloadManager$DlReqInfo info) {
        synchronized (listLock) {
            for (int i = 0; i < downloadList.size(); i++) {
                MGDownloadManager$DlReqInfo registered = (MGDownloadManager$DlReqInfo) downloadList.get(i);
                // An entry carries either a contents ID (check-order requests) or a license
                // (download requests), so its key comes from whichever one is set.
                String registeredId = registered.contentsId != null ? registered.contentsId
                        : registered.license.contentsId;
                String requestId;
                if (info.contentsId != null) {
                    requestId = info.contentsId;
                } else {
                    requestId = info.license.contentsId;
                }
                if (registeredId.equals(requestId)) {
                    downloadList.remove(i);
                    // A replacement never drops a retry flag that is already set. For example, an
                    // old entry with retryOnNetworkError true and a new one with false yields a
                    // rebuilt request with retry true and all other fields from the new request.
                    if (registered.retryOnNetworkError && !info.retryOnNetworkError) {
                        info = new MGDownloadManager$DlReqInfo(requestId, info.license, info.showDialog,
                                info.listener, true, info.useService, info.resetStatusOnError, info.priority,
                                info.fromStore, info.versionName);
                    }
                    // A priority request jumps to the head; otherwise it takes the old entry's
                    // slot, so its place in the queue is kept.
                    if (info.priority) {
                        downloadList.add(0, info);
                    } else {
                        downloadList.add(i, info);
                    }
                    // Callers must use the returned object, which may be a rebuilt copy rather
                    // than the one passed in.
                    return info;
                }
            }
            // Contents not yet queued go to the tail, even when the request has priority.
            downloadList.add(info);
            return info;
        }
    }

    /**
     * Parses the response as a JSON array of [cid, title] pairs into SubContent objects. It
     * returns null for null input or on any parse error, such as an element that is not an array,
     * and never returns a partial list.
     */
    private static List parseSubContents(byte[] response) {
        List subContents = null;

        if (response == null) {
            return subContents;
        } else {
            subContents = new ArrayList();
        }
        try {
            // new String(byte[]) decodes with the platform default charset.
            JSONArray array = new JSONArray(new String(response));
            for (int i = 0; i < array.length(); i++) {
                JSONArray subContent = (JSONArray) array.get(i);
                String cid = subContent.getString(0);
                String title = subContent.getString(1);
                subContents.add(new MGTaskManager$ConnectionNotifyListener$SubContent(cid,
                        title));
            }
        } catch (Exception e) {
            e.printStackTrace();
            subContents = null;
        }
        return subContents;
    }

    /**
     * Finishes a download result for contentsId. When showDialog is set and the error calls for a
     * dialog, it sends a notify item to dlHandler as task 6 and returns; MGDownloadManager$1
     * re-enters here with showDialog false. Otherwise it settles the request and the item, then
     * notifies the listener with type 1.
     */
    void handleDownloadResult(int errorCode, boolean showDialog, boolean autoStart, String contentsId) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (showDialog) {
            if (MGDialogManager.shouldShowErrorDialog(errorCode)) {
                MGDownloadManager$DlNotifyItem notifyItem = new MGDownloadManager$DlNotifyItem(contentsId,
                        errorCode, showDialog, autoStart);
                dlHandler.sendTask(6, notifyItem);
                return;
            }
        }
        MGDownloadManager$DlReqInfo info = findRequest(contentsId);
        // Codes -10 and -11 leave the request queued and the item flag untouched, while any other
        // code ends the request. handleCheckOrderResult reports -11 while a request waits for a
        // network retry.
        if (-10 != errorCode && -11 != errorCode) {
            if (info != null) {
                removeRequest(info);
            } else {
                // With no queued request, only a leftover cancel mark for the contents is cleared.
                synchronized (listLock) {
                    canceledContents.remove(contentsId);
                }
            }
            if (item != null && item.isWaiting()) {
                item.setDownloadRequested(false);
            }
        }
        if (errorCode == 0) {
            // Success is reported to the listener only when autoStart is set, whereas errors reach
            // any listener.
            if (info != null && autoStart && info.listener != null) {
                info.listener.onConnectionNotify(1, errorCode, contentsId, null);
            }
        } else {
            // Codes -11, 5 and 6 keep the item's current status, and every other error rolls it
            // back.
            if (-11 != errorCode && 5 != errorCode && 6 != errorCode && item != null) {
                item.resetToOriginalStatus();
            }
            // A connection error asks dlHandler for an immediate check.
            if (MGConnectionManager.isConnectionError(errorCode)) {
                runCheck();
            }
            if (info != null && info.listener != null) {
                info.listener.onConnectionNotify(1, errorCode, contentsId, null);
            }
        }
    }

    /**
     * Removing any pending message 7 first keeps at most one check queued. A retry wait passes
     * 10000 ms, and the network observer passes 0 to run the check at once.
     */
    void scheduleCheck(long delayMillis) {
        dlHandler.removeMessages(7);
        dlHandler.sendEmptyMessageDelayed(7, delayMillis);
    }

    void showDownloadErrorDialog(Context context, int errorCode, boolean autoStart, String contentsId) {
        MGDialogManager.showConnectionErrorDialog(context, errorCode,
                new MGDownloadManager$1(this, errorCode, autoStart, contentsId));
    }

    /**
     * A paused item does not advance the queue; otherwise the next waiting request other than this
     * contents may start.
     */
    void onDownloadFinished(MGOnlineContentsListItem item) {
        if (!item.isPaused()) {
            startNextDownload(item.contentsId);
        }
    }

    void handleCheckOrderResult(String contentsId, int errorCode, MGDownloadManager$DlReqInfo info) {
        handleCheckOrderResult(contentsId, errorCode, info, null);
    }

    void postCanceled(String contentsId, MGDownloadManager$DlReqInfo info) {
        postResult(contentsId, -7, info, null);
    }

    void postPriorityDownloadTask(String contentsId, MGDownloadManager$DlReqInfo info, int errorCode) {
        postDownloadTask(contentsId, info, errorCode, true);
    }

    /**
     * Acts on a checkOrder outcome. A retryable error with retryOnNetworkError set starts a retry
     * wait. Otherwise it may show a dialog, ends the request on error or for bulk-buying contents,
     * and then lets a listener that returns true take over, starts the download on success,
     * retries error 6 a limited number of times, or rolls the item status back.
     */
    void handleCheckOrderResult(String contentsId, int errorCode, MGDownloadManager$DlReqInfo info,
            List subContents) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        // Clears the checking-order flag; the update path below may set it again.
        if (item != null && item.isCheckingOrder()) {
            item.setCheckingOrder(false);
        }
        // The listener gets type 0 with -11 to mean that the request is waiting for a retry.
        // Re-registering with the pending flag set lets a later pass of MGDownloadManager$11
        // reissue it.
        if (info.retryOnNetworkError && MGConnectionManager.isRetryableError(errorCode)) {
            // ネットワーク接続の回復を待ってリトライします
            info.setRetryPending(true);
            // addRequest may return a rebuilt copy, so the notification reads from the returned
            // entry.
            MGDownloadManager$DlReqInfo registered = addRequest(info);
            if (registered.listener != null) {
                registered.listener.onConnectionNotify(0, -11, registered.contentsId, subContents);
            }
            if (networkObserver == null) {
                networkConnection.addObserver(networkObserver = new MGDownloadManager$10(this));
            }
            // The check runs after 10 seconds even if no network event arrives.
            scheduleCheck(10000L);
        } else {
            // If the dialog is shown, SingleBtnAlertDlgListenerForErrorMessageDlg finishes the handling after the user
            // responds, so this call stops here.
            if (info.showDialog) {
                SingleBtnAlertDlgListenerForErrorMessageDlg listener = new SingleBtnAlertDlgListenerForErrorMessageDlg(this, info, contentsId, errorCode);
                // If no dialog is shown, handling carries on below as if showDialog were false.
                if (MGDialogManager.showConnectionErrorDialog(this.context, errorCode, listener)) {
                    return;
                }
            }
            MGDownloadManager$DlReqInfo request = findRequest(contentsId);
            // A successful bulk-buying check also ends the request here, because that type reports
            // completion below without a download task.
            if (errorCode != 0 || item.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying) {
                if (request != null) {
                    removeRequest(request);
                } else {
                    synchronized (this.listLock) {
                        canceledContents.remove(item.contentsId);
                    }
                }
            }
            // A listener that returns true takes over. On error, this branch still restores the
            // item status and reports to the download service, unless the contents is being
            // bought.
            if (info.listener != null && info.listener.onConnectionNotify(0, errorCode, contentsId, subContents)) {
                if (errorCode != 0 && item != null && !purchaseContentsManager.isBuying(contentsId)) {
                    // An update of contents that is already downloaded falls back to
                    // PURCHASED_AND_DOWNLOADED rather than to its original status.
                    if (info.isUpdate() && item.isDownloaded()) {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
                    } else {
                        item.resetToOriginalStatus();
                    }
                    downloadServiceManager.notifyDownloaded(contentsId, errorCode);
                }
            } else if (errorCode == 0) {
                if (item != null) {
                    item.setRetryCount(0);
                }
                purchaseContentsManager.deleteContentsNotifyListener(contentsId);
                if (item != null && item.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying) {
                    downloadServiceManager.notifyDownloaded(contentsId, errorCode);
                } else {
                    // An update of already downloaded contents must stop the running download
                    // first. If that cannot cancel now, ContentsStatusObserver2 continues once
                    // purchaseContentsManager notifies.
                    if (info.isUpdate() && item != null && item.isDownloaded()) {
                        item.setCheckingOrder(true);
                        if (!cancelDownloading(contentsId)) {
                            purchaseContentsManager.addObserver(
                                    new ContentsStatusObserver2(this, item, contentsId, info, errorCode));
                            return;
                        }
                        // The running download was cancelled at once, so progress is reset and the
                        // update download starts with priority.
                        resetDownloadStatus(item);
                        postDownloadTask(contentsId, info, errorCode, true);
                        return;
                    }
                    // A new download keeps the request's own priority.
                    postDownloadTask(contentsId, info, errorCode, info.priority);
                }
            } else {
                if (MGConnectionManager.isConnectionError(errorCode)) {
                    runCheck();
                }
                // Error 5 clears the request flag and rolls back the status without notifying the
                // download service.
                if (errorCode == 5) {
                    if (item != null) {
                        item.setDownloadRequested(false);
                        item.resetToOriginalStatus();
                    }
                    purchaseContentsManager.deleteContentsNotifyListener(contentsId);
                } else {
                    // Error 6 reissues the check while retries remain: a stored count of 0 becomes
                    // 1 and retries, and 2 becomes 3 and stops. Without an item the count starts
                    // at 3 and becomes 4, so it never retries.
                    if (errorCode == 6) {
                        Log.i("PUBLIS", "#### checkOrderNotify response=MGV_HTTP_RESPONSECODE_ORDERIMCOMPLETE");
                        int retryCount;
                        if (item != null) {
                            retryCount = item.getRetryCount();
                        } else {
                            retryCount = 3;
                        }
                        retryCount++;
                        Log.i("PUBLIS",
                                "#### checkOrderNotify response=MGV_HTTP_RESPONSECODE_ORDERIMCOMPLETE retryCnt="
                                        + retryCount);
                        if (retryCount < 3) {
                            item.setRetryCount(retryCount);
                            // The request variable still holds the entry removed above, so the new
                            // request reuses its settings.
                            requestCheckOrder(item.contentsId, request.showDialog, request.listener,
                                    request.useService, request.retryOnNetworkError, request.resetStatusOnError,
                                    request.priority, request.fromStore, request.versionName);
                            Log.i("PUBLIS", "#### checkOrderNotify requestCheckOrder");
                            return;
                        }
                    }
                    // Final failure: drop the purchase listener, reset the retry count and status,
                    // then tell the download service.
                    purchaseContentsManager.deleteContentsNotifyListener(contentsId);
                    if (item != null) {
                        item.setRetryCount(0);
                    }
                    if (info.isUpdate() && item != null && item.isDownloaded()) {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
                    } else if (item != null) {
                        item.resetToOriginalStatus();
                    }
                    downloadServiceManager.notifyDownloaded(contentsId, errorCode);
                }
            }
        }
    }

    /**
     * Posts a LicenseResumeRunnable to the background thread and restarts the 10-second delay of
     * message 1 there. Each call pushes that message back to 10 s after the latest post.
     */
    private void postDownloadTask(String contentsId, MGDownloadManager$DlReqInfo info, int errorCode,
            boolean priority) {
        LicenseResumeRunnable task = new LicenseResumeRunnable(this, contentsId, info, errorCode, priority);
        // Holding handlerLock keeps handler creation, the post and the reschedule in one step.
        synchronized (handlerLock) {
            Handler handler = getSubThreadHandler();
            handler.post(task);
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, 10000L);
        }
    }

    /**
     * checkOrderを要求します
     *
     * @return 要求を発行できた場合、true
     */
    boolean checkOrder(String contentsId, boolean retry, long timeout, boolean silent,
            MGDownloadManager$DlReqInfo info) {
        // onCheckOrderResult uses these to compute the time left for retries. They are shared fields, so
        // only the latest call's values count.
        lastCheckTime = System.currentTimeMillis();
        timeoutMillis = timeout;
        checkRetry = retry;
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        boolean executed;
        // Sending needs both info and a contents item. Without them the method returns false after
        // reporting the failure.
        if (info != null && item != null) {
            // Offline, failure is reported through the contents-list operation NoCancelObjectCancelCheckRunnable
            // rather than through the return value alone.
            if (MGConnectionManager.isCacheEnabled()) {
                Log.e("PUBLIS", "checkOrder::error return by offline mode!! cid=" + contentsId);
                MGContentsManager.runContentsListWrite(new NoCancelObjectCancelCheckRunnable(this, contentsId, info));
                executed = false;
            } else {
                // An explicit versionName in the request overrides the item's own version string.
                String version = info.versionName != null ? info.versionName : item.getVersionString();
                // A non-update whose item matches status mask 24 goes through lookInsideOrder
                // instead of checkOrder, and both calls take this object as the listener.
                if (!info.isUpdate() && item.matchesStatusMask(24)) {
                    taskManager.lookInsideOrder(contentsId, "MV55", "1.2.0", silent, this, info, item.width, version);
                } else {
                    taskManager.checkOrder(contentsId, "MV55", "1.2.0", silent, this, info, item.width, version);
                    // An item matching mask 544 moves to DOWNLOAD_NOTIFY_WAITING as soon as the
                    // request is sent.
                    if (item.matchesStatusMask(544)) {
                        item.setContentsStatus(ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                    }
                }
                // True means only that the request went to the task manager, because the result
                // arrives later through the listener.
                executed = true;
            }
        } else {
            // Without an item, failure goes through CancelCheckRunnable. Without info there is no
            // listener, so only a generic dialog with -6 is shown.
            if (info != null) {
                Log.e("PUBLIS", "checkOrder::request failed(contents list item can not be retrieved!!)");
                MGContentsManager.runContentsListWrite(new CancelCheckRunnable(this, contentsId, info));
            } else {
                Log.e("PUBLIS",
                        "checkOrder::request failed(info==null!!). In this case, it is not possible to notify callback.");
                MGDialogManager.showConnectionErrorDialog(context, -6, null);
            }
            executed = false;
        }
        return executed;
    }

    /**
     * Returns 0 unless info holds a license whose contents item exists. In that case it returns
     * the item's checkInt result with a DlContinueStatusChecker.
     */
    int checkRequestItem(MGDownloadManager$DlReqInfo info) {
        int result = 0;
        if (info != null && info.license != null) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(info.license.contentsId);
            if (item != null) {
                result = item.checkInt(new DlContinueStatusChecker(this));
            }
        }
        return result;
    }

    /**
     * Removes the entry and clears its cancel mark in a single locked step, using the same key as
     * addRequest.
     */
    private void removeRequest(MGDownloadManager$DlReqInfo info) {
        synchronized (listLock) {
            downloadList.remove(info);
            canceledContents.remove(info.contentsId == null ? info.license.contentsId : info.contentsId);
        }
    }

    /**
     * Hands the result to dlHandler as a PostResultRunnable instead of handling it on the caller's
     * stack; cancellations use code -7.
     */
    final void postResult(String contentsId, int errorCode, MGDownloadManager$DlReqInfo info, List subContents) {
        dlHandler.post(new PostResultRunnable(this, contentsId, errorCode, info, subContents));
    }

    /**
     * Returns an item to a fresh CONTENTS_DOWNLOADING state with zero progress and byte counts,
     * before an update download restarts.
     */
    static void resetDownloadStatus(MGOnlineContentsListItem item) {
        item.setCheckingOrder(false);
        item.setContentsStatus(ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING);
        item.setProgress(0);
        item.setDownloadedBytes(0);
        item.setTotalBytes(0);
    }

    private void runCheck() {
        dlHandler.requestCheck(0L);
    }

    /**
     * Starts the background HandlerThread on first use and reuses it until clearSubThreadHandler
     * sets the field back to null.
     */
    private Handler getSubThreadHandler() {
        Handler handler;
        synchronized (handlerLock) {
            if (this.subThreadHandler == null) {
                // Priority 10 is Android's background thread priority and setPriority(1) is Java's
                // minimum, so this work yields to the UI thread.
                HandlerThread thread = new HandlerThread("MGDownloadManager$SubThreadHandler", 10);
                thread.setPriority(1);
                thread.start();
                this.subThreadHandler = new MGDownloadManager$SubThreadHandler(this, thread.getLooper());
            }
            handler = this.subThreadHandler;
        }
        return handler;
    }

    final int getRequestCount() {
        int size;
        synchronized (listLock) {
            size = downloadList.size();
        }
        return size;
    }

    /**
     * A missing item counts as disabled, and so does any item matching status mask 135.
     */
    public static boolean isDownloadDisabled(String contentsId) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        return item == null || item.matchesStatusMask(135);
    }

    /**
     * Linear search under listLock that matches the contents ID or, for license requests, the
     * license's contents ID. It returns the first match or null.
     */
    final MGDownloadManager$DlReqInfo findRequest(String contentsId) {
        MGDownloadManager$DlReqInfo info;
        synchronized (listLock) {
            Iterator iterator = downloadList.iterator();
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                info = (MGDownloadManager$DlReqInfo) iterator.next();
            } while (!(info.contentsId != null ? info.contentsId : info.license.contentsId).equals(contentsId));
        }
        return info;
    }

    /**
     * 待機中のリクエストがあれば次のダウンロードを開始します
     */
    final void startNextDownload(String contentsId) {
        // The queue must hold more than one request for another to be waiting.
        if (getRequestCount() > 1) {
            int index = MGContentsManager.runContentsListRead(new MaxReqPriorityGetter(this));
            // Index 0 means the list gave nothing to start. The one-element array carries the
            // result out of the HeadRequestChecker callback.
            if (index != 0) {
                MGDownloadManager$DlReqInfo[] infos = new MGDownloadManager$DlReqInfo[1];
                MGContentsManager.runContentsListRead(new HeadRequestChecker(this, index, infos));
                MGDownloadManager$DlReqInfo info = infos[0];
                // Skips the head request when it is the contents that has just finished, so that
                // contents is not restarted; a null contentsId lets any head request start.
                if (info != null
                        && (contentsId == null || info.license == null || !contentsId.equals(info.license.contentsId))) {
                    // The request's useService flag chooses which download service call starts it.
                    if (info.useService) {
                        downloadServiceManager.downloadLicense(info.license, info.retryOnNetworkError, true);
                    } else {
                        downloadServiceManager.downloadProgressUpdate(info.license, info.retryOnNetworkError, true);
                    }
                }
            }
        }
    }

    /**
     * True when the write operation yields 0, which MGDownloadManager$11 returns when no reissue
     * failed.
     */
    boolean runPendingCheckOrders() {
        return MGContentsManager.runContentsListWrite(new MGDownloadManager$11(this)) == 0;
    }

    /**
     * Once the observer is gone, further calls do nothing, and a later retry wait registers a new
     * one.
     */
    void removeNetworkObserver() {
        if (networkObserver != null) {
            networkConnection.deleteObserver(networkObserver);
            networkObserver = null;
        }
    }

    /**
     * Drops only the reference; the next getSubThreadHandler call starts a new thread.
     */
    void clearSubThreadHandler() {
        subThreadHandler = null;
    }

    /**
     * Runs two passes under listLock. The first calls cancelDownloading for every queued request.
     * The second clears the wait flag of each request pending a network retry and posts -7 so its
     * listener learns of the cancel. That second pass skips entries with neither a contents ID nor
     * a license.
     */
    public final void cancelAll() {
        Log.i("PUBLIS", "MGDownloadManager::cancelDownload() start");
        synchronized (listLock) {
            for (Object request : downloadList) {
                MGDownloadManager$DlReqInfo info = (MGDownloadManager$DlReqInfo) request;
                cancelDownloading(info.contentsId != null ? info.contentsId : info.license.contentsId);
            }
        }
        synchronized (listLock) {
            for (Object request : downloadList) {
                MGDownloadManager$DlReqInfo info = (MGDownloadManager$DlReqInfo) request;
                if (info.isRetryPending()) {
                    info.setRetryPending(false);
                    String contentsId;
                    if (info.contentsId != null) {
                        contentsId = info.contentsId;
                    } else if (info.license != null) {
                        contentsId = info.license.contentsId;
                    } else {
                        contentsId = null;
                    }
                    if (contentsId != null) {
                        postResult(contentsId, -7, info, null);
                        Log.i("PUBLIS",
                                "cancelRetryWaitAll() :request has already been canceled. send notify and finish cid="
                                        + contentsId);
                    }
                }
            }
        }
        Log.i("PUBLIS", "MGDownloadManager::cancelDownload() end");
    }

    /**
     * Task manager callback for a checkOrder. It does nothing if the item is gone and posts -7 if
     * the request is no longer queued. Otherwise it maps the server code to a result posted
     * through postResult, except when code 4 still has retry time left and for code -5, which both
     * continue elsewhere.
     */
    @Override
    public final void onCheckOrderResult(int errorCode, byte[] license,
            Date outContentsExpireDate, String contentsId, MGDownloadManager$DlReqInfo info) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return;
        }
        if (findRequest(contentsId) == null) {
            postResult(contentsId, -7, info, null);
            return;
        }
        // The time left comes from the fields of the latest checkOrder call. For example, a
        // timeout of 30000 ms with 12000 ms elapsed leaves 18000 ms for a retry or
        // reauthentication.
        long elapsed = System.currentTimeMillis() - lastCheckTime;
        long leftMillis = timeoutMillis - elapsed;
        if (errorCode == 0) {
            // ライセンスの導入
            if (MGFileManager.hasEnoughSpaceAt(contentsId, license.length)) {
                StringBuilder append = new StringBuilder(contentsId).append(File.separatorChar).append("license");
                boolean done = false;
                try {
                    done = MGFileManager.writeBytesToFile(license, append.toString());
                } catch (IOException e) {
                }
                // An IOException leaves done false, so that case also ends as -51.
                if (done) {
                    // ライセンス内のcidとリクエストのcidが一致していなければエラー
                    MGContentsManager$MGLicense newInfo = purchaseContentsManager.loadLicenseForCurrent(
                            item.contentsId, MGContentsManager$LoadLicenseSortMode.NONE);
                    // Except for bulk-buying contents, the license loaded afterwards must exist
                    // and name the same contents; otherwise -14 is posted.
                    if (item.getContentsType() != MGOnlineContentsListItem$ContentsType.bulk_buying) {
                        if (newInfo == null
                                || newInfo != null && !newInfo.contentsId.equals(item.contentsId)) {
                            Log.e("PUBLIS",
                                    "OnCheckOrderConnection::error end. contents info is illegal!!");
                            errorCode = -14;
                            postResult(contentsId, -14, info, null);
                            return;
                        }
                    }

                    // The expiry date is updated only when DlReqExistChecker accepts the item for
                    // this request.
                    if (item.checkBoolean(new DlReqExistChecker(info))) {
                        if (outContentsExpireDate != null) {
                            // 期限有効書籍コンテンツの有効期限情報を更新します。
                            this.purchaseContentsManager.updateExpireDate(contentsId,
                                    outContentsExpireDate);
                        }
                    }
                } else {
                    errorCode = -51;
                }
            } else {
                errorCode = -50;
            }
        } else if (4 == errorCode) {
            // リトライが必要ならば登録しなおす
            if (this.checkRetry && 0L < leftMillis) {
                // Resumes with the remaining time, for example 18000 ms, so retries stop once the
                // original timeout is used up. With no time left, the result becomes -3.
                boolean retry = this.checkRetry;
                dlHandler.post(new ResumeRunnable(this, contentsId, retry, leftMillis, info));
                return;
            }
            errorCode = -3;
        } else if (-5 == errorCode) {
            // LoadAuthListener2 continues after reauthentication with the remaining time, so no
            // result is posted here.
            accountManager.requestAuth(new LoadAuthListener2(this, contentsId, leftMillis, info));
            return;
        } else if (6 == errorCode) {
            // For error 6 the response body holds a sub-contents list, which is passed on with the
            // result; a parse failure passes null.
            List subContents = new ArrayList();
            subContents = parseSubContents(license);
            postResult(contentsId, errorCode, info, subContents);
            return;
        }
        // Success and the -50, -51 and -3 mappings all end here.
        postResult(contentsId, errorCode, info, null);
    }

    /**
     * ライセンスダウンロードを実行します
     */
    final void startLicenseDownload(MGContentsManager$MGLicense info) {
        // The daily archive name replaces a trailing jar suffix, so book.jar becomes
        // book_daily.jar, while a name that does not end that way is used unchanged.
        String jarname = info.jarFileName.replaceFirst(".jar$", "_daily.jar");
        taskManager.download(info.dataPath, jarname, info.contentsId,
                databaseManager.getDailyLastModified(info.contentsId), new DlCompletionListener(this, info, jarname),
                new LoopFileFileCopyListener());
    }

    /**
     * Queues a license-based request with no contents ID and resetStatusOnError false, then sends
     * it to dlHandler under the given task ID.
     */
    public final void requestDownload(MGContentsManager$MGLicense license, int taskId, boolean showDialog,
            MGTaskManager$ConnectionNotifyListener listener, boolean useService, boolean retryOnNetworkError,
            boolean priority) {
        MGDownloadManager$DlReqInfo info = addRequest(new MGDownloadManager$DlReqInfo(null, license, showDialog,
                listener, retryOnNetworkError, useService, false, priority, false, null));
        dlHandler.sendTask(taskId, info);
    }

    public final void setManagers(MGFileManager fileManager, MGDatabaseManager databaseManager,
            MGPurchaseContentsManager purchaseContentsManager, MGTaskManager taskManager,
            MGAccountManager accountManager, MGDownloadServiceManager downloadServiceManager,
            NetworkConnection networkConnection) {
        this.fileManager = fileManager;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.taskManager = taskManager;
        this.accountManager = accountManager;
        this.downloadServiceManager = downloadServiceManager;
        this.networkConnection = networkConnection;
    }

    /**
     * Public entry point that passes fromStore false and no version override.
     */
    public final void requestCheckOrder(String contentsId, boolean showDialog,
            MGTaskManager$ConnectionNotifyListener listener, boolean useService, boolean retryOnNetworkError,
            boolean resetStatusOnError, boolean priority) {
        requestCheckOrder(contentsId, showDialog, listener, useService, retryOnNetworkError, resetStatusOnError,
                priority, false, null);
    }

    /**
     * Queues a request keyed by contents ID and sends it to dlHandler as task 1. A second request
     * for the same contents replaces the queued one.
     */
    final void requestCheckOrder(String contentsId, boolean showDialog,
            MGTaskManager$ConnectionNotifyListener listener, boolean useService, boolean retryOnNetworkError,
            boolean resetStatusOnError, boolean priority, boolean fromStore, String versionName) {
        MGDownloadManager$DlReqInfo info = addRequest(new MGDownloadManager$DlReqInfo(contentsId, null, showDialog,
                listener, retryOnNetworkError, useService, resetStatusOnError, priority, fromStore, versionName));
        dlHandler.sendTask(1, info);
    }

    public final boolean isDownloaded(MGOnlineContentsListItem item) {
        return item == null ? false : isDownloaded(item.contentsId);
    }

    /**
     * Calls cancelDownload with notifyNotification true, with log lines around the call.
     */
    public final boolean cancelDownloading(String contentsId) {
        Log.i("PUBLIS", "MGDownloadManager::cancelDownloading start cid=" + contentsId);
        boolean result = cancelDownload(contentsId, true);
        Log.i("PUBLIS", "MGDownloadManager::cancelDownloading end cid=" + contentsId + ", ret=" + result);
        return result;
    }

    public final boolean setDownloadOption(String contentsId, String value) {
        return downloadServiceManager.startFileDownload(contentsId, value, false);
    }

    /**
     * Asks the download service first, where a positive count counts as cancelled. Otherwise, if
     * the contents is still queued, it aborts any HTTP GET or POST in flight and marks it so that
     * isCanceled reports true; the return value stays false in that case.
     */
    public final boolean cancelDownload(String contentsId, boolean notifyNotification) {
        Log.i("PUBLIS", "MGDownloadManager::cancelDownload start cid = " + contentsId + ", notifyNotification = "
                + notifyNotification);
        boolean canceled;
        if (downloadServiceManager.cancelDownload(contentsId, notifyNotification) > 0) {
            canceled = true;
        } else {
            canceled = false;
        }
        if (!canceled) {
            synchronized (listLock) {
                // findRequest takes listLock again, which works because Java monitors are
                // reentrant.
                if (findRequest(contentsId) != null) {
                    if (MGConnectionManager.hasHttpGetInfo(contentsId)) {
                        MGConnectionManager.abortHttpGet(contentsId);
                        Log.i("PUBLIS", "MGDownloadManager::cancelDownloading start get abort cid=" + contentsId
                                + ", ret=false");
                    }
                    if (MGConnectionManager.hasHttpPostInfo(contentsId)) {
                        MGConnectionManager.abortHttpPost(contentsId);
                        Log.i("PUBLIS", "MGDownloadManager::cancelDownloading start post abort cid=" + contentsId
                                + ", ret=false");
                    }
                    canceledContents.add(contentsId);
                }
            }
        }
        Log.i("PUBLIS", "MGDownloadManager::cancelDownload end cid = " + contentsId + ", ret = " + canceled);
        return canceled;
    }

    public final boolean hasRequests() {
        synchronized (listLock) {
            return downloadList != null && !downloadList.isEmpty();
        }
    }

    /**
     * Uses the same matching as findRequest but returns only whether a match exists.
     */
    final boolean isRequested(String contentsId) {
        boolean found;
        synchronized (listLock) {
            Iterator iterator = downloadList.iterator();
            MGDownloadManager$DlReqInfo info;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                info = (MGDownloadManager$DlReqInfo) iterator.next();
            } while (!(info.contentsId != null ? info.contentsId : info.license.contentsId).equals(contentsId));
            found = true;
        }
        return found;
    }

    public final boolean setDownloadOptionForced(String contentsId, String value) {
        return downloadServiceManager.startFileDownload(contentsId, value, true);
    }

    public final void startNextDownload() {
        startNextDownload(null);
    }

    final boolean isCanceled(String contentsId) {
        boolean contains;
        synchronized (listLock) {
            contains = canceledContents.contains(contentsId);
        }
        return contains;
    }

    /**
     * Counts as downloaded if either info JSON exists under the contents directory or, failing
     * that, the database has contents info for it. A null ID gives false.
     */
    public final boolean isDownloaded(String contentsId) {
        boolean downloaded = false;
        if (contentsId != null) {
            String infoPath = new String(contentsId + File.separatorChar + "info_1_0_0.json");
            String aozoraInfoPath = new String(contentsId + File.separatorChar + "aozora_info_1_0_0.json");
            if (!fileManager.fileExists(infoPath) && !fileManager.fileExists(aozoraInfoPath)) {
                if (databaseManager.getContentsInfo(contentsId) != null) {
                    downloaded = true;
                }
            } else {
                downloaded = true;
            }
        }
        return downloaded;
    }

    public final boolean isDownloading(String contentsId) {
        return downloadServiceManager.isDownloading(contentsId);
    }

    /**
     * With at most one queued request it returns true and does nothing. Otherwise it starts the
     * named request at once, and returns false when the request is not queued or has no license
     * yet, as with a check-order request.
     */
    public final boolean startDownloadNow(String contentsId) {
        boolean result = true;
        if (getRequestCount() > 1) {
            MGDownloadManager$DlReqInfo info = findRequest(contentsId);
            if (info != null && info.license != null) {
                if (info.useService) {
                    downloadServiceManager.downloadLicense(info.license, info.retryOnNetworkError, true);
                } else {
                    downloadServiceManager.downloadProgressUpdate(info.license, info.retryOnNetworkError, true);
                }
            } else {
                result = false;
            }
        }
        return result;
    }
}
