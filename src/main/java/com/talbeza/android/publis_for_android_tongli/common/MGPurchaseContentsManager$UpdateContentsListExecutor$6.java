/*
 * Runnable posted by finishWithResult to deliver the final reply on the main thread once the
 * update has ended.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$6 implements Runnable {

    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final MGConnectionManager$MGResponse response;
    final boolean refresh;

    MGPurchaseContentsManager$UpdateContentsListExecutor$6(MGPurchaseContentsManager$UpdateContentsListExecutor executor, MGConnectionManager$MGResponse response, boolean flag){
        this.executor = executor;
        this.response = response;
        // Receives end_successfully from finishWithResult, so the connection's connecting flag is
        // cleared only after an update that ended with an error code.
        refresh = flag;
    }


    @Override
    public void run() {
        MGConnectionManager$MGResponse mgresponse= response;

        if (response == null) {     // Failed to get a contents list.
            mgresponse = new MGConnectionManager$MGResponse();
            // A null response is replaced by a new response carrying result code L04, so the reply
            // always receives an object.
            mgresponse.resultCode = "L04";
        }

        // true marks this as the final reply, unlike the retry reply in handleResponseError, which
        // passes false.
        executor.reply.onReply(mgresponse, true);

        if (!refresh)
            executor.networkConnection.connecting = false;
    }
}
