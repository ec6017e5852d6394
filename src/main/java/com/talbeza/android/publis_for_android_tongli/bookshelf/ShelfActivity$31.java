/*
 * Reacts to sync notifications by showing or hiding the sync progress and a short toast, then
 * refreshing either the shelf view or only the cloud buttons. A start notification with an OK
 * result shows a toast and the progress. An end notification picks a message by result, hides the
 * progress, and either reopens the current shelf or updates the cloud buttons.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

final class ShelfActivity$31 implements Observer {
    final ShelfActivity shelfActivity;

    ShelfActivity$31(ShelfActivity shelfactivity) {
        shelfActivity = shelfactivity;
    }

    public final void update(Observable observable, Object obj) {
        // Default message, kept for RESULT_OK and for RESULT_OK_NOUPDATE during a manual or auto
        // sync; -1 means no toast is shown.
        int i = 0x7f0801f3;
        SyncNotifyData syncnotifydata = (SyncNotifyData) obj;
        switch (syncnotifydata.state) {
            case SYNC_START:
                if (syncnotifydata.result == SyncNotifyData.Result.RESULT_OK) {
                    Toast.makeText(shelfActivity, 0x7f0801f0, 0).show();
                    ShelfActivity.showProgress(shelfActivity, ShelfActivity$ProgressType.SYNC);
                }
                break;
            case SYNC_END:
                SyncNotifyData.Result result = syncnotifydata.result;
                switch (result) {
                    case RESULT_NG_ALREDY_STATED:
                        // Failure messages appear only when logged in; otherwise -1 keeps the
                        // toast off.
                        if (shelfActivity.isLoggedIn) {
                            i = 0x7f0801f2;
                            break;
                        }
                        i = -1;
                        break;
                    case RESULT_NG_BADCONDITION:
                        if (shelfActivity.isLoggedIn) {
                            i = 0x7f0801f1;
                            break;
                        }
                        i = -1;
                        break;
                    case RESULT_OK:
                        break;
                    case RESULT_OK_NOUPDATE:
                        // Outside a manual or auto sync this case gets its own message; during one
                        // it keeps the default.
                        if (!shelfActivity.isManualSync && !shelfActivity.isAutoSync) {
                            i = 0x7f0801f4;
                        }
                        break;
                    case RESULT_NG_WITH_NETWORK:
                        if (shelfActivity.isLoggedIn) {
                            i = 0x7f0801f5;
                            break;
                        }
                        i = -1;
                        break;
                    default:
                        i = 0x7f0801f6;
                        break;
                }
                ShelfActivity.hideProgress(shelfActivity, ShelfActivity$ProgressType.SYNC);
                // The shelf is rebuilt after an OK result, or after any manual or automatic sync
                // whatever its result; other outcomes only refresh the cloud buttons.
                if (result == SyncNotifyData.Result.RESULT_OK ||
                        shelfActivity.isManualSync || shelfActivity.isAutoSync) {
                    shelfActivity.cancelShelfChangedTask();
                    if (shelfActivity.isAutoSync) {
                        // Only the adapter of the visible view is notified; if neither view is
                        // visible, neither adapter is.
                        if (shelfActivity.gridView.getVisibility() == View.VISIBLE) {
                            shelfActivity.gridAdapter.notifyDataSetChanged();
                        } else if (shelfActivity.listView.getVisibility() == View.VISIBLE) {
                            shelfActivity.listAdapter.notifyDataSetChanged();
                        }
                    }
                    shelfActivity.updateShelfButtons();
                    shelfActivity.openShelf(ShelfUtils.getCurrentShelfId());
                    // Since isManualSync alone is enough to enter this branch, a manual sync
                    // always ends with the flag cleared.
                    shelfActivity.isManualSync = false;
                    shelfActivity.invalidateOptionsMenu();
                } else {
                    ShelfActivity.updateCloudButtons(shelfActivity);
                }
                if (i != -1) {
                    Toast.makeText(shelfActivity, i, 0).show();
                }
                break;
            default:
                break;
        }
    }
}
