/*
 * Menu action that flips the stored BOOK_SHELF_SYNC_INTERVAL preference between 10 and 300 and
 * shows the new value in a toast. It then reschedules the CONTENT sync with that value and clears
 * the busy flag.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;

class SyncIntervalToggleAction implements MenuData$OnActionListener {
    SyncIntervalToggleAction(ShelfActivity a) {
        activity = a;
    }
    
    @Override public final boolean onAction() {
        int BOOKSHELF_SYNC_INTERVAL_01 = 10;
        int BOOKSHELF_SYNC_INTERVAL_02 = 300;
        String bookShelfSyncInterval = activity.databaseManager.getPreference("BOOK_SHELF_SYNC_INTERVAL");
        // A missing value or "300" gives 10, and any other string gives 300; for example, "10" and
        // "60" both become 300.
        int nextSyncInterval = (bookShelfSyncInterval != null && !bookShelfSyncInterval.equals(BOOKSHELF_SYNC_INTERVAL_02 + "")) ? BOOKSHELF_SYNC_INTERVAL_02 : BOOKSHELF_SYNC_INTERVAL_01;
        activity.databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL",nextSyncInterval + "");
        Toast.makeText(activity, nextSyncInterval + "秒に切り替えました", Toast.LENGTH_SHORT).show();
        activity.syncManager.requestStartSyncDelayed(SyncConfig$SyncType.CONTENT, nextSyncInterval);
        ShelfState.setBusy(false);
        return false;
    }
    
    private final ShelfActivity activity;
}
