/*
 * Drives a paged download of the contents list. run prepares page 1 and queues an update on the
 * main-thread handler, updateSplitContentsList starts an AsyncTask for the current page, and
 * response callbacks either advance the page, retry on error or finish. Each downloaded page goes
 * to the database through requestContents, which counts pending writes so that finishWithResult
 * can wait for them before ending a failed update. page, maxPage, retry, processing and
 * pendingDbCount are guarded by the lock given by the creator, and reply receives intermediate and
 * final results on the main thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

class MGPurchaseContentsManager$UpdateContentsListExecutor extends FutureTask {
    /**
     * -2 means idle; run starts at 1 and resetProgress returns it to -2.
     */
    private int page = -2; //Current page of contents requested
    /**
     * -1 until set; access$2300 compares page against it to detect the last page.
     */
    private int maxPage = -1;
    MGDatabaseManager databaseManager;
    NetworkConnection networkConnection;
    /**
     * Fixed JSON body with an empty contents array, built once when the class loads.
     */
    static final byte emptyJson[];

    //generic state vars---------------------------
    final Object lock;
    /**
     * Set to true by finishWithResult and not reset afterwards in this class; DB callbacks that
     * see it only release their pending slot.
     */
    volatile boolean  finishing;
    private boolean retry;
    volatile boolean dbUpdated;  //was the purchased content list updated with any content ids
    //---------------------------------------------
    final MGPurchaseContentsManager$GetConnectionReply reply;


    /**
     * Number of writes started by requestContents that have not reported back yet;
     * decrementPendingDbCount throws if it would drop below zero.
     */
    int     pendingDbCount;
    /**
     * Read and cleared in one locked block by handleResponseError and by the DB listener's
     * notifyResult.
     */
    boolean processing;

    //handler request variables--------------------
    volatile String   lastUpdate;   //last update date used in the requests
    volatile boolean    splitRequest; //flag to request split contents
    AsyncTask task;
    /**
     * -1 when idle and 0 at the start of run; handleResponseError retries while it is below 5.
     */
    volatile int         retryCount;
    /**
     * Starts at 1000 and is moved by 1000 on each retry in handleResponseError.
     */
    volatile int        interval;
    //---------------------------------------------
    MGPurchaseContentsManager purchaseManager;
    SyncManager syncManager;
    final MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler handler;
    /**
     * Request URL to etag for each page written successfully, kept in write order.
     */
    final Map updatedIds;


    static  {
        emptyJson= "{\"json_version\":\"1.0\", \"contents\":[], \"empty_v1_json\":true}".getBytes();
    }


    public MGPurchaseContentsManager$UpdateContentsListExecutor(MGPurchaseContentsManager$GetConnectionReply connectionReply, Object obj) {
        // run is overridden and never calls super.run, so this runnable is not invoked by it;
        // cancellation state still comes from FutureTask.
        super(new MGPurchaseContentsManager$UpdateContentsListExecutor$1(), null);


        lastUpdate  = "00000000000000";
        task        = null;
        processing  = false;

        maxPage     = -1;
        retry       = false;
        interval    = 1000;
        retryCount  = -1;

        dbUpdated   = false;
        // Bound to the main looper, so handleMessage and every posted runnable execute on the UI
        // thread.
        handler     = new MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler(this, Looper.getMainLooper());
        updatedIds  = new LinkedHashMap();
        splitRequest    = false;
        finishing       = false;
        pendingDbCount  = 0;

        reply = connectionReply;
        lock  = obj;
    }
    private void setPage(int i){
        synchronized(lock){
             page    = i;
        }
    }

    /**
     * Ends the update with a code, where 0 and 3 count as success. A failure while database writes
     * are still pending is re-posted through $5 every 100 ms until the count reaches zero.
     * Otherwise the executor is finished, an end notification is posted, and $6 delivers the final
     * response if a reply exists. For example, -1 with two pending writes waits, while 3 finishes
     * at once.
     */
    private void finishWithResult(int webStatus, MGPurchaseContentsManager$GetConnectionReply connectionReply, MGConnectionManager$MGResponse mgresponse) {

        boolean end_successfully;

        if (webStatus != 0 && webStatus != 3)
            end_successfully = false;
        else
            end_successfully = true;

        finishing = true; //prevents unnecessary work in db callbacks
        if (end_successfully || !hasPendingDbUpdates()) {
            retryCount = -1;
            finish();

            notifyUpdate(false, true, webStatus);
            if (connectionReply != null)
                handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$6(this, mgresponse, end_successfully));
        } else {
            //postpone for db writes to finish.
            handler.postDelayed(new MGPurchaseContentsManager$UpdateContentsListExecutor$5(this, webStatus, connectionReply, mgresponse), 100L);
        }


    }

    static void access$200(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int i) {
        executor.setMaxPage(i);
    }

    /**
     * Reports the error to progress listeners, then either finishes or schedules a retry. Code 3,
     * -17 or -24, five or more retries, an enabled cache, or cancellation all finish the update.
     * Otherwise the retry counter increments, the same page is requested again, and the reply gets
     * result code L01 with a non-final flag. Starting from run's retryCount of 0, errors one to
     * five retry and the sixth finishes.
     */
    private void handleResponseError(int resultID, MGConnectionManager$MGResponse mgresponse, boolean isDockingBookshelf) {

        boolean proc_flag = false;

        synchronized (lock) {
            if (processing) {
                proc_flag = true;
                setProcessing(false);
            }
        }

        purchaseManager.notifyUpdateProgress(false, proc_flag, false, resultID);

        if (resultID == 3) {
            finishWithResult( resultID, reply, mgresponse);
        } else if (resultID == -17 || resultID == -24 || ((retryCount >= 5) || MGConnectionManager.isCacheEnabled() || isCancelled()) ) {
            finishWithResult( resultID, reply, mgresponse);
        } else {
            retryCount++;
            // Example from 1000: it goes to 2000, then 3000, then drops back to 2000, so after
            // warm-up it alternates between 2000 and 3000.
            if (interval != 0 && interval >= 3000) {
                interval -= 1000;
            } else {
                interval += 1000;
            }
            handler.sendUpdate(isDockingBookshelf);
            // The caller's response object itself is modified before reply sees it.
            mgresponse.resultCode = "L01";
            if (reply != null){
                reply.onReply(mgresponse, false);
            }

        }
    }

    static void access$300(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int i,
            MGConnectionManager$MGResponse response, boolean z) {
        executor.handleResponseError(i, response, z);
    }

    static void access$400(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int i,
            MGPurchaseContentsManager$GetConnectionReply reply, MGConnectionManager$MGResponse response) {
        executor.finishWithResult(i, reply, response);
    }

    static void access$500(MGPurchaseContentsManager$UpdateContentsListExecutor executor, MGPurchaseContentsManager purchaseManager,
            SyncManager syncManager, MGDatabaseManager databaseManager, NetworkConnection networkConnection) {
        executor.purchaseManager = purchaseManager;
        executor.syncManager = syncManager;
        executor.databaseManager = databaseManager;
        executor.networkConnection = networkConnection;
    }

    static void access$600(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean z) {
        executor.setProcessing(z);
    }

    /**
     * Advances after a page has been handled. A docking-bookshelf tag-group response restarts
     * paging: page 0, maxPage -1, processing on, split flag off, then the page becomes 1 and the
     * next request is queued. Any other docking-bookshelf response returns without queuing
     * anything. Non-docking responses simply move to the next page.
     */
    private void handleContentsListResponse(boolean dockingbookshelf, MGConnectionManager$MGResponse mgresponse) {
        
        if(dockingbookshelf && mgresponse.url.contains("tag_group=")){
            synchronized (lock) {
                setPage(0);
                setMaxPage(-1);
                setProcessing(true);
            }

            splitRequest = false; //clear split request flag
        } else if (dockingbookshelf)
            return;
        
        setPage(getPage() + 1);

        // false is passed as the purchase-list flag of the next request.
        handler.sendUpdate(false);
    }

    static void access$700(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean z,
            MGConnectionManager$MGResponse response) {
        executor.handleContentsListResponse(z, response);
    }

    /**
     * Hands one downloaded page to the purchase manager for a database write, with a $3 listener
     * to receive the outcome. pendingDbCount is raised before the call so finishWithResult sees
     * the write as pending. If the manager refuses, the slot is released and the update ends with
     * -7. Tag-group URLs pass ContentsV1Tool.currentVersion instead of list_page_size.
     */
    private void requestContents(byte[] bytes, MGConnectionManager$MGResponse mgresponse, boolean isSlimRequest, boolean isPurchaseList, int list_page_size, int startRestore) {
        MGPurchaseContentsManager$UpdateContentsListExecutor$3 dbupdatedlistener = new MGPurchaseContentsManager$UpdateContentsListExecutor$3( this, mgresponse, isPurchaseList, list_page_size, startRestore );
        synchronized(lock){
            pendingDbCount++;
        }

        if(!MGPurchaseContentsManager.access$1400( purchaseManager, bytes, dbupdatedlistener, isSlimRequest, this, mgresponse.url.contains("tag_group=")? ContentsV1Tool.currentVersion : list_page_size)){
            decrementPendingDbCount();
            finishWithResult( -7, reply, null);
        }
    }

    static void access$800(MGPurchaseContentsManager$UpdateContentsListExecutor executor, byte[] bytes,
            MGConnectionManager$MGResponse response, boolean z, boolean z1, int i, int i1) {
        executor.requestContents(bytes, response, z, z1, i, i1);
    }

    private void setRetry(boolean flag){
        synchronized (lock) {
            retry = flag;
        }
    }

    private void notifyUpdate(boolean isStart, boolean isEnd, int i) {
        //progress notifications are posted to the main thread
        handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$4(this, isStart, isEnd, i));
    }

    static boolean access$900(String s) {
        return s.contains("tag_group=");
    }

    private void setMaxPage(int i){
        synchronized(lock){
            maxPage = i;
        }
    }

    private void setProcessing(boolean flag){
        synchronized(lock){
            processing = flag;
        }
    }

    /**
     * Builds the paged URL for the current page with size 200, so page 3 formats with 3 and 200.
     * If the executor is cancelled, or the previous AsyncTask has not reached FINISHED, the update
     * ends with -7 instead of starting a request. As a result, this method never starts a second
     * task while one is still running.
     */
    private void updateSplitContentsList(boolean isPurchaseList) {

        //dispatch the actual request

        int currentPageSize = 200;

        int currPage = getPage();

        String request = new String(String.format(MGConnectionManager.CONTENTS_PAGED_FORMAT_URL, new Object[]{ Integer.valueOf(currPage), Integer.valueOf(currentPageSize)   }));

        // Captured before the task starts, so a later change to splitRequest does not affect this
        // request.
        boolean is_slim = splitRequest;

        if (isCancelled()) {
            Log.i("PUBLIS", "MGPurchaseContentsManager:updateSplitContentsList end. FutureTask is cancelled");
            finishWithResult(-7, reply, null);
        } else if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            Log.e("PUBLIS", "MGPurchaseContentsManager:updateSplitContentsList end because AsyncTask is running");
            finishWithResult(-7, reply, null);
        } else {
            task = new MGPurchaseContentsManager$UpdateContentsListExecutor$2( this, request, is_slim, isPurchaseList);
            task.execute(new Void[0]);
        }
    }

    static void access$1000(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean z) {
        executor.updateSplitContentsList(z);
    }

    /**
     * Returns the idle values: no retry, page -2, maxPage -1.
     */
    final void resetProgress() {
        setRetry(false);
        setPage(-2);
        setMaxPage(-1);
    }

    //getter methods
    final int getPage(){
        int i;
        synchronized(lock){
            i = page;
        }
        return i;
    }

    final int getMaxPage(){
        int i;
        synchronized(lock){
            i = maxPage;
        }
        return i;
    }

    /**
     * Cancels the running AsyncTask with interruption, then cancels this FutureTask without
     * interruption through superCancel.
     */
    static boolean access$1500(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        if (executor.task != null) {
            executor.task.cancel(true);
        }
        return executor.superCancel(false);
    }

    /**
     * Used by run when it cannot start; it ends the update in the manager without touching
     * progress, processing or the handler.
     */
    private void abort() {
        MGPurchaseContentsManager.endUpdateContentsList();
        MGPurchaseContentsManager.access$4000(purchaseManager);
    }


    final boolean isProcessing(){
        boolean flag;
        synchronized (lock){

            flag = processing;
        }
        return flag;
    }

    static AsyncTask access$1800(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        executor.task = null;
        return null;
    }

    /**
     * Removes queued UPDATE messages first so no further page request starts, then clears
     * processing and progress and tells the manager the update ended.
     */
    final void finish() {
        handler.removeMessages(1);
        setProcessing(false);
        resetProgress();
        MGPurchaseContentsManager.endUpdateContentsList();
        MGPurchaseContentsManager.access$4000(purchaseManager);

    }

    /**
     * Each increment in requestContents must be matched by exactly one call, and an extra call
     * throws.
     */
    final void decrementPendingDbCount() {
        synchronized (lock) {
            pendingDbCount --;
            if (pendingDbCount < 0)
                throw new IllegalStateException("MGPurchaseContentsManager:decrementUpdateDbCount is under 0!!!");
        }
    }

    private boolean hasPendingDbUpdates() {
        boolean isNotNull;

        synchronized (lock) {
            isNotNull = pendingDbCount != 0;
        }

        return isNotNull;
    }

    static void access$2200(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        executor.retryCount = -1;
    }

    /**
     * Example: page 3 with maxPage 5 gives false, and page 5 gives true.
     */
    static boolean access$2300(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        return executor.getPage() >= executor.getMaxPage();
    }

    static boolean access$2500(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        executor.dbUpdated = true;
        return true;
    }

    final boolean isRetry(){
        boolean flag;
        synchronized (lock) {
            flag = retry;
        }
        return flag;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning){
        return super.cancel(false);
    }

    @Override
    public void run(){

        if (purchaseManager == null) {
            Log.e( "PUBLIS", "MGPurchaseContentsManager:UpdateContentsListExecutor run() end. parameter error");
            abort();
        } else if (isCancelled()) {
            Log.i( "PUBLIS", "MGPurchaseContentsManager:UpdateContentsListExecutor run() end. cancelled");
            abort();
        } else {
            // A restore starts only when the preference key is absent and an account is available.
            if((databaseManager.getPreference( "APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS") == null) && purchaseManager.isAccountAvailable()){
                purchaseManager.billingManager.startRestore();
            }
            retryCount = 0;
            String last_update;
            // The stored date is used only with an available account; otherwise the fourteen-zero
            // minimum is used.
            if((last_update = purchaseManager.getListLastUpdate()) != null && purchaseManager.isAccountAvailable())
                lastUpdate = last_update;
                //if no last update exists use a minimal last update
            else
                lastUpdate = new String("00000000000000");
            setPage(1);
            interval = 1000;
            setRetry(true);

            notifyUpdate(true, false, 0);

            // A non-null SLIM_CONFIG.UNSET selects split requests with processing off; otherwise
            // processing is turned on.
            if(SLIM_CONFIG.UNSET != null) {
                splitRequest    = true;
                setProcessing(false);
            } else {
                setProcessing(true);
            }

            // true marks the first page request as a purchase-list request.
            handler.sendUpdate(true);
        }
    }

    private boolean superCancel(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }

}
