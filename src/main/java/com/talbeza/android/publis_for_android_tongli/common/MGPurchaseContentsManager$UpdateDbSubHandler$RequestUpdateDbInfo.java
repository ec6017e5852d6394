/*
 * Record of one queued database update request: the content bytes, the listener to notify with the
 * result, a force flag, the FutureTask that asked for it, and an int of flags. All fields are
 * final and set only in the constructor. UpdateDbSubHandler$1 reads the listener to report
 * cancellation.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.concurrent.FutureTask;

class MGPurchaseContentsManager$UpdateDbSubHandler$RequestUpdateDbInfo {

    final MGPurchaseContentsManager$UpdateDbSubHandler  handler;

    final byte[] contents;
    final MGPurchaseContentsManager$DbUpdatedListener listener;
    final boolean   forceUpdate;
    final FutureTask task;
    final int flags;

    MGPurchaseContentsManager$UpdateDbSubHandler$RequestUpdateDbInfo( MGPurchaseContentsManager$UpdateDbSubHandler subHandler,
            byte[] bytes,
            MGPurchaseContentsManager$DbUpdatedListener dbUpdatedListener,
            boolean flag,
            FutureTask futureTask,
            int flag_)  {

        handler         = subHandler;
        contents        = bytes; //byte content to update
        listener        = dbUpdatedListener; //listener that handles the result of the update
        forceUpdate     = flag;
        task            = futureTask; //cancellable task that requested the update
        flags           = flag_;
    }
}
