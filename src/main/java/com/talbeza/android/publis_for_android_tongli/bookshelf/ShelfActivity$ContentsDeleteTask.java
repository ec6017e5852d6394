/*
 * Deletes a list of contents through the base task using the activity's purchase manager, then
 * returns to menu mode 0 and reopens the current shelf; a failed deletion also shows a
 * single-button dialog.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.util.ContentsDeleteTaskBase;

import java.util.List;

class ShelfActivity$ContentsDeleteTask extends ContentsDeleteTaskBase {
    final ShelfActivity shelfActivity;

    public ShelfActivity$ContentsDeleteTask(ShelfActivity shelfactivity, List list) {
        super(shelfactivity, shelfactivity.purchaseManager, list, shelfactivity.getString(0x7f0801df));
        shelfActivity = shelfactivity;
    }

    public final void finishDeletion(Boolean boolean1) {
        super.finishDeletion(boolean1);
        // The menu reset and reopen run on success and failure alike, so the shelf view is rebuilt
        // either way.
        ShelfActivity.setMenuMode(shelfActivity, 0);
        shelfActivity.openShelf(ShelfUtils.getCurrentShelfId());
        if (!boolean1.booleanValue()) {
            MGDialogManager.showSingleButtonDialogWithCancel(shelfActivity, shelfActivity.getString(0x7f0801e0), shelfActivity.getString(0x7f08012d), true, null);
        }
    }

    protected void onPostExecute(Boolean obj) {
        finishDeletion((Boolean) obj);
    }
}
