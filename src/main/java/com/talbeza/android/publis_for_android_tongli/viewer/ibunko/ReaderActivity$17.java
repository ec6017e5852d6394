/*
 * Waits for a sync to end, then stops observing and refreshes the activity's bookmark list.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$17 implements Observer {
    final ReaderActivity activity;

    ReaderActivity$17(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        // updateBookmarkList runs directly inside update, on whatever thread the sync manager
        // notifies from. States other than SYNC_END are ignored.
        switch (((SyncNotifyData) obj).state) {
            case SYNC_END:
                this.activity.syncManager.removeObserver(this);
                this.activity.updateBookmarkList();
                return;
            default:
                return;
        }
    }
}
