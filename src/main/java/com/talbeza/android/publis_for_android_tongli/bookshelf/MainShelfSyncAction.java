/*
 * Menu action that schedules a MAIN_SHELF sync request on the activity's handler and sets the menu
 * back to mode 0 at once, before the delayed request runs.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;

/**
 * Requests a main bookshelf synchronization after a delay of two seconds.
 */
class MainShelfSyncAction implements MenuData$OnActionListener {
    MainShelfSyncAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final boolean onAction() {
        // The application and its sync manager are looked up inside the Runnable when it fires,
        // rather than when the menu item is tapped.
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PBApplication app = (PBApplication) activity.getApplication();
                app.getSyncManager().requestSync(SyncConfig$SyncType.MAIN_SHELF);
            }
        }, 2000);
        
        ShelfActivity.setMenuMode(activity, 0);
        return true;
    }
    private final ShelfActivity activity;
}
