/*
 * Main-thread Handler that turns sendUpdate calls into UPDATE messages. When each message arrives,
 * it starts the executor's next split contents-list request. The boolean travels as arg1 (1 or 0)
 * and reaches updateSplitContentsList as its purchase-list flag.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler extends Handler {

    /**
     * finish removes queued messages with what 1, so this value and that call must stay equal.
     */
    final static int UPDATE      = 1;
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;


    public MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler(MGPurchaseContentsManager$UpdateContentsListExecutor executor, Looper looper) {
        super(looper);
        this.executor = executor;
    }


    public final void sendUpdate(boolean is_last) {
        Message message = obtainMessage(UPDATE);
        int i;
        if (is_last)
            i = 1;
        else
            i = 0;
        // Messages carry the flag as an int, and handleMessage decodes 1 as true and any other
        // value as false.
        message.arg1 = i;
        sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {

        switch ( msg.what ) {

        case UPDATE     :
            boolean flag;
            if (msg.arg1 == 1)
                flag = true;
            else
                flag = false;
            MGPurchaseContentsManager$UpdateContentsListExecutor.access$1000(executor, flag);
            break;
        }


    }


}
