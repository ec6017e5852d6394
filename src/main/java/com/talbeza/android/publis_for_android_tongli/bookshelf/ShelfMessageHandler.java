/*
 * Dispatches the activity's shelf messages: what 1 redraws the shelf, what 2 goes to
 * ShelfActivity.handleUpdateMessage, and any other code is ignored.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Handle the command message of bookshelf
 */
class ShelfMessageHandler extends Handler {
    ShelfMessageHandler(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // A pending refresh forces the redraw even when the shelf view is hidden or the shelf
            // is busy.
            if ((activity.shelfView.isShown() && !ShelfState.isBusy())
                    || activity.pendingRefresh) {
                ShelfActivity.updateShelfDisplay(activity);
            }
            break;
        case 2:
            ShelfActivity.handleUpdateMessage(activity);
            break;
        default:
            break;
        }
    }
    private final ShelfActivity activity;
}
