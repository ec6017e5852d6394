/*
 * Listener that receives the outcome of writing one downloaded contents-list page to the database
 * and chooses the next step. Successful or empty writes either start the user-dependent sync, or
 * queue a contents-list write and then report the page through notifyResult. Cancelled or failed
 * writes release the pending-write count and finish the executor with -7 or -1. notifyResult reads
 * and clears the executor's processing flag under its lock, then posts the report to the main
 * thread.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3 implements MGPurchaseContentsManager$DbUpdatedListener {
    final MGConnectionManager$MGResponse response;  //response of the current update
    final boolean isPurchaseList; //Is a user depended request
    final int listPageSize;
    final int startRestore;
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3(final MGPurchaseContentsManager$UpdateContentsListExecutor executor, MGConnectionManager$MGResponse mgresponse, final boolean a1, final int a2, int a3) {
        this.executor = executor;
        response = mgresponse;
        isPurchaseList = a1;
        listPageSize = a2;
        startRestore = a3;
    }

    static void access$000(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener, int i,
            MGConnectionManager$MGResponse response) {
        listener.notifyResult(true, i, response);
    }

    /**
     * Reads and clears processing in one locked block, so only one caller sees it set. That
     * observation is passed on so progress listeners learn whether processing had been running.
     */
    final void notifyResult(final boolean resetRunning, final int i, final MGConnectionManager$MGResponse response) {
        boolean b = false;
        synchronized (this.executor.lock) {
            if (this.executor.isProcessing()) {
                b = true;
                MGPurchaseContentsManager$UpdateContentsListExecutor.access$600(this.executor, false);
            }
        }
        //notifying the reply is done on the main thread.
        this.executor.handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$3(this, resetRunning,b , resetRunning, i, response ));

    }

    @Override
    public final void onDbUpdated(MGContentsManager$UpdateDbResult updateDbResult) {

        //skip the work once the executor is finishing
        if(executor.finishing) {
           // Each DB callback must still release its pending slot, otherwise finishWithResult
           // would keep re-posting itself while hasPendingDbUpdates stays true.
           executor.decrementPendingDbCount();
           return;
        }

        switch (updateDbResult) {
            case RESULT_OK:
                //mark list as updated
                executor.dbUpdated = true;
                // Keyed by request URL and storing the etag of the page that was written.
                executor.updatedIds.put(response.url, response.etag);
            // RESULT_OK falls through here, so both outcomes share the sync and write handling.
            case RESULT_CONTENT_EMPTY:
                //a user depended request that is not a tag group request starts the user depended sync
                if(isPurchaseList && !response.url.contains("tag_group=")){
                    Log.i("PUBLIS", "MGPurchaseContentsManager:updateContentsListDB() start user depended sync");
                    MGPurchaseContentsManager.access$1100(executor.purchaseManager, true);
                    boolean flag = executor.syncManager.requestStartSyncAndAddObserver(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, new MGPurchaseContentsManager$UpdateContentsListExecutor$3$1(this));

                    // A refused sync start is treated as a programming error. The successful path
                    // returns early, so notifyResult is not called from here in this case.
                    if (!flag){
                        throw new IllegalStateException("MGPurchaseContentsManager:updateContentsListDB() SyncManager#requestStartSyncAndAddObserver() returned false");
                    }
                    return;

                } else if (isPurchaseList && response.url.contains("tag_group=")){
                    // Tag-group pages of a purchase list set the executor's processing flag again
                    // before the write is queued.
                    MGPurchaseContentsManager$UpdateContentsListExecutor.access$600(executor, true);
                }

                // The list write is queued with a runnable bound to this listener, and control
                // then falls to notifyResult below.
                MGContentsManager.runContentsListWrite(new MGPurchaseContentsManager$UpdateContentsListExecutor$3$2(this));
                break;

            case RESULT_CANCEL:
                // -7 is the same code the executor uses when its task is cancelled.
                executor.decrementPendingDbCount();
                MGPurchaseContentsManager$UpdateContentsListExecutor.access$400(executor, -7, executor.reply, null);
                return;

            case RESULT_NG:
                executor.decrementPendingDbCount();
                MGPurchaseContentsManager$UpdateContentsListExecutor.access$400(executor, -1, executor.reply, (MGConnectionManager$MGResponse) null);
                return;

            default:
                break;
        }

        // Reached for RESULT_OK or RESULT_CONTENT_EMPTY outside the sync branch, and for any
        // unlisted result, with resetRunning false and page 0.
        notifyResult(false, 0, response);
    }
}
