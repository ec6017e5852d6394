/*
 * Adapts a FutureTask to MGTaskManager$Cancellable, reporting it as cancelled exactly when the
 * wrapped FutureTask is. The sub-handler reference is stored but not read here.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.concurrent.FutureTask;

class MGPurchaseContentsManager$UpdateDbSubHandler$2 implements MGTaskManager$Cancellable {

    final MGPurchaseContentsManager$UpdateDbSubHandler handler;
    final FutureTask task;

    MGPurchaseContentsManager$UpdateDbSubHandler$2( MGPurchaseContentsManager$UpdateDbSubHandler subHandler,
            FutureTask ftask)
    {
        handler = subHandler;
        task = ftask;
    }

    @Override
    public final boolean isTaskCancelled(){
        return task.isCancelled();
    }

}
