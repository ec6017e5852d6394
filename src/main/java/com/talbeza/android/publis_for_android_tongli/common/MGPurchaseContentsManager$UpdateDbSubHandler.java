/*
 * Requests are added to requestList under the handler's monitor, and each one posts a message 1.
 * handleMessage takes the oldest request and writes it outside the lock, then calls that request's
 * listener on this looper's thread. access$000 cancels whatever is still pending.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/**
 * Writes received contents lists (v1 JSON) to the database, one request at a time on its own
 * thread, and reports each result to the request's listener. A cancelled FutureTask stops its
 * write between batches.
 */
class MGPurchaseContentsManager$UpdateDbSubHandler extends Handler
{
    final MGPurchaseContentsManager manager;
    /**
     * Raw list of RequestUpdateDbInfo, guarded by synchronized on this handler.
     */
    final ArrayList requestList = new ArrayList();

    MGPurchaseContentsManager$UpdateDbSubHandler(MGPurchaseContentsManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    /** Drops the queued requests, telling their listeners RESULT_CANCEL. */
    static void access$000(MGPurchaseContentsManager$UpdateDbSubHandler handler) {
        // Removing queued messages first stops new writes from starting; a write already running
        // still finishes.
        handler.removeMessages(1);
        // Runs before the clear below, while the pending entries are still in the list.
        new MGPurchaseContentsManager$UpdateDbSubHandler$1(handler).run();
        synchronized (handler) {
            handler.requestList.clear();
        }
    }

    static void access$200(MGPurchaseContentsManager$UpdateDbSubHandler handler, byte[] data,
            MGPurchaseContentsManager$DbUpdatedListener listener, FutureTask task, int versionId) {
        // The plain path: forceUpdate is false, so updateContentsV1 is used.
        access$300(handler, data, listener, false, task, versionId);
    }

    /** forceUpdate writes the list as a full one (emptyV1Json), as a slim list is. */
    static void access$300(MGPurchaseContentsManager$UpdateDbSubHandler handler, byte[] data,
            MGPurchaseContentsManager$DbUpdatedListener listener, boolean forceUpdate, FutureTask task, int versionId) {
        synchronized (handler) {
            handler.requestList.add(new MGPurchaseContentsManager$UpdateDbSubHandler$RequestUpdateDbInfo(handler, data,
                    listener, forceUpdate, task, versionId));
        }
        // One message per request; a message that finds no request left returns at once.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void handleMessage(Message msg) {
        MGPurchaseContentsManager$UpdateDbSubHandler$RequestUpdateDbInfo request;
        synchronized (this) {
            if (requestList.isEmpty()) {
                return;
            }
            // First in, first out: requests are written in the order they were added.
            request = (MGPurchaseContentsManager$UpdateDbSubHandler$RequestUpdateDbInfo) requestList.remove(0);
        }
        // Wraps the request's FutureTask, so cancelling that task stops the write between batches.
        MGTaskManager$Cancellable cancellable = new MGPurchaseContentsManager$UpdateDbSubHandler$2(this, request.task);
        MGContentsManager$UpdateDbResult result = request.forceUpdate
                ? manager.updateContentsV1Full(request.contents, cancellable, true, request.flags)
                : manager.updateContentsV1(request.contents, cancellable, true, request.flags);
        // A null listener is allowed; the result is then dropped.
        if (request.listener != null) {
            request.listener.onDbUpdated(result);
        }
    }
}
