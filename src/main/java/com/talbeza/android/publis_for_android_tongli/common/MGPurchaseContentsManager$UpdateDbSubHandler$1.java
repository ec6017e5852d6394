/*
 * Runnable that cancels every queued database update request. Holding the sub-handler's monitor,
 * it walks requestList and reports RESULT_CANCEL to each request's listener, skipping requests
 * without one. For the executor's DB listener, this releases the pending write and, unless the
 * executor is already finishing, ends the update with -7.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Iterator;

class MGPurchaseContentsManager$UpdateDbSubHandler$1 implements Runnable {

    final MGPurchaseContentsManager$UpdateDbSubHandler handler;

    MGPurchaseContentsManager$UpdateDbSubHandler$1(MGPurchaseContentsManager$UpdateDbSubHandler subHandler){
        super();
        handler = subHandler;
    }


    @Override
    public void run() {
        // Listeners are called while this monitor is held.
        synchronized (handler) {

            Iterator iterator = handler.requestList.iterator();

            while (iterator.hasNext()) {
                MGPurchaseContentsManager$UpdateDbSubHandler$RequestUpdateDbInfo requestupdatedbinfo = (MGPurchaseContentsManager$UpdateDbSubHandler$RequestUpdateDbInfo) iterator.next();
                if (requestupdatedbinfo.listener != null)
                    requestupdatedbinfo.listener.onDbUpdated(MGContentsManager$UpdateDbResult.RESULT_CANCEL);
            }
            return;
        }
    }



}
