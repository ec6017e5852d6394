/*
 * Runnable posted to the main thread by the DB-updated listener to deliver one page result. It
 * either finishes the executor as cancelled, or reports progress and forwards the response to the
 * reply. Both branches release one pending database write from the executor's count.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$3$3 implements Runnable {

    final MGPurchaseContentsManager$UpdateContentsListExecutor$3 outer;
    final boolean allowCancel;

    final boolean resetRunning;

    final boolean notifyOnError;

    final int page;

    final MGConnectionManager$MGResponse response;

    MGPurchaseContentsManager$UpdateContentsListExecutor$3$3(MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener, boolean flag, boolean flag1, boolean flag2, int i, MGConnectionManager$MGResponse mgresponse)
    {

        outer = listener;

        allowCancel= flag;
        resetRunning = flag1;
        notifyOnError = flag2;
        page   = i;
        response = mgresponse;

    }

    @Override
    public void run()
    {
        // A cancelled executor finishes with -7 unless allowCancel lets the result be delivered
        // anyway.
        if (outer.executor.isCancelled() && !allowCancel) {
            outer.executor.decrementPendingDbCount();
            MGPurchaseContentsManager$UpdateContentsListExecutor.access$400(outer.executor, -7, outer.executor.reply, null);
        } else {
            outer.executor.purchaseManager.notifyUpdateProgress(false, resetRunning, notifyOnError, page);
            // reply may be null, so the response is forwarded only when one was given.
            if (outer.executor.reply != null)
                outer.executor.reply.onReply(response, notifyOnError);
            outer.executor.decrementPendingDbCount();
        }
    }
}
