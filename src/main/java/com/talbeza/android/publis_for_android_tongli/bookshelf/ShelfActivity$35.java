/*
 * Watches contents-list notifications and turns them into work on the activity's handler: showing
 * and hiding progress, a refresh when the status is 7, and message 1 once the list is complete.
 * Notifications of any other type are ignored.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

final class ShelfActivity$35 implements Observer {
    final ShelfActivity shelfActivity;
    private final Runnable refreshRunnable;

    ShelfActivity$35(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
        // A single refresh runnable is made here and reused for each status-7 post.
        refreshRunnable = new ShelfActivity$35$4(this);
    }

    public final void update(Observable observable, Object obj) {
        ObserverNotificationInfo observernotificationinfo = (ObserverNotificationInfo) obj;
        if (observernotificationinfo.type ==
                ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            if (observernotificationinfo.contentsListInfo.started) {
                shelfActivity.handler.post(new ShelfActivity$35$1(this));
            }
            // && binds tighter than ||, so a completed notification qualifies even when the shelf
            // has books, while a received one qualifies only when the shelf is empty.
            if (observernotificationinfo.contentsListInfo.received && shelfActivity.currentShelf.getBookCount() == 0
                    || observernotificationinfo.contentsListInfo.completed) {
                // The progress stays up while the purchase manager is still updating the list.
                if (!shelfActivity.purchaseManager.isContentsListUpdating()) {
                    shelfActivity.handler.post(new ShelfActivity$35$2(this));
                }
                if (observernotificationinfo.contentsListInfo.status == 7) {
                    shelfActivity.handler.post(refreshRunnable);
                }
            }
            // Sent from the notifying thread: the handler checks the shelf for changes.
            if (observernotificationinfo.contentsListInfo.completed) {
                shelfActivity.handler.sendEmptyMessage(1);
            }
        }
    }
}
