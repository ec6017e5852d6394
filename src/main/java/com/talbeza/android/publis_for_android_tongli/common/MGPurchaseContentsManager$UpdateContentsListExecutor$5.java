/*
 * Runnable that repeats an attempt to finish the executor. finishWithResult posts it with a 100 ms
 * delay when a failed update still has database writes pending. Running it calls finishWithResult
 * again with the same code, reply and response, so the check repeats every 100 ms until the
 * pending count reaches zero.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$5 implements Runnable {


    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final int resultCode;
    final MGPurchaseContentsManager$GetConnectionReply reply;
    final MGConnectionManager$MGResponse response;


    MGPurchaseContentsManager$UpdateContentsListExecutor$5( MGPurchaseContentsManager$UpdateContentsListExecutor executor,
            int resultCode, MGPurchaseContentsManager$GetConnectionReply reply, MGConnectionManager$MGResponse response) {
        this.executor = executor;
        this.resultCode = resultCode;
        this.reply      = reply;
        this.response   = response;
    }

    @Override
    public void run() {
        MGPurchaseContentsManager$UpdateContentsListExecutor.access$400( executor, resultCode, reply, response);
    }

}
