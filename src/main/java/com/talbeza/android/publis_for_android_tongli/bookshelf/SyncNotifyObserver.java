/*
 * Observer of DOWNLOAD_CONTENT_ALL sync notifications. It stays registered only while
 * notifications are SYNC_START with a result other than RESULT_NG_ALREDY_STATED. That refused
 * start shows a toast and removes the observer, and any non-start notification removes it too.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

/**
 * Receive notification for starting content download series
 */
class SyncNotifyObserver implements Observer {
    SyncNotifyObserver(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // The cast expects every notification to carry a SyncNotifyData; any other data throws
        // ClassCastException.
        SyncNotifyData syncState = (SyncNotifyData) data;
        if (syncState.state == SyncNotifyData.State.SYNC_START) {
            if (syncState.result == SyncNotifyData.Result.RESULT_NG_ALREDY_STATED) {
                Toast.makeText(activity, R.string.IDS_SI_TOAST_AUTO_DOWNLOAD_ING, Toast.LENGTH_SHORT).show();
                activity.syncManager.removeObserver(this, SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
            }
        } else {
            activity.syncManager.removeObserver(this, SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
        }
    }
    
    private final ShelfActivity activity;
}
