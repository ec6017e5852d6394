/*
 * Menu action that schedules a CONTENT sync on the activity's handler and sets the menu back to
 * mode 0 at once, so the menu closes without waiting for the sync request.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;

/**
 * Requests a content sync after a delay of two seconds.
 */
class ContentSyncDelayedAction implements MenuData$OnActionListener {
    ContentSyncDelayedAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        // The delay starts now, but the application and its sync manager are looked up only when
        // the Runnable runs, not when the item is tapped.
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PBApplication app = (PBApplication) activity.getApplication();
                app.getSyncManager().requestSync(SyncConfig$SyncType.CONTENT);
            }
        }, 2000);
        ShelfActivity.setMenuMode(activity, 0);
        return true;
    }
    private final ShelfActivity activity;
}
