/*
 * Turns both shelf data changes and invalidations into a delayed refresh message with what code 1
 * on the activity's handler, unless skipRefresh is set. While the activity is not resumed, it only
 * sets pendingRefresh instead.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.database.DataSetObserver;

/**
 * Receive data change messages send from bookshelf controller.
 */
class ShelfDataObserver extends DataSetObserver {
    ShelfDataObserver(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public void onChanged() {
        if (!activity.skipRefresh) {
            // resumed is read when the posted Runnable runs, not when the change arrives.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.resumed) {
                        // mark the refresh as pending
                        activity.pendingRefresh = true;
                    } else {
                        // refresh after 250 ms, replacing any refresh already queued
                        if (activity.handler.hasMessages(1)) {
                            activity.handler.removeMessages(1);
                        }
                        // Three changes 100 ms apart give one message, sent about 250 ms after the
                        // last one.
                        activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1), 250);
                    }
                }
            });
        }
    }
    
    @Override
    public void onInvalidated() {
        onChanged();
    }
    
    private final ShelfActivity activity;
}
