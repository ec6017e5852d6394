package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager.TwinBtnAlertDlgListenerWithCancel;

import java.util.List;

/**
 * Confirmation callback that checks the download condition of a list of contents before downloading them.
 */
class ShelfDiskSpaceListener implements TwinBtnAlertDlgListenerWithCancel {
    ShelfDiskSpaceListener(ShelfActivity a, List l) {
        activity = a;
        list = l;
    }

    @Override
    public final void onResult(boolean PRODUCT_REF_PURCHASE_POST_ENABLE) {
        if (PRODUCT_REF_PURCHASE_POST_ENABLE) {
            // The download starts when the condition is OK, and also on an ordinary disk space
            // shortage, which the dialog warned of. A fatal shortage and all other conditions stop
            // here without starting it.
            switch (activity.batchDownload.checkDiskSpace(list)) {
            case CONDITION_OK:
            case CONDITION_NG_DISK_SPACE_SHORTAGE:
                ShelfActivity.startDownload(activity);
                break;
            case CONDITION_FATAL_NG_DISK_SPACE_TOO_SHORTAGE:
            default:
                break;
            }
        }
    }
    
    @Override
    public void onCancel() {
    }
    
    final List list;
    private final ShelfActivity activity;
}
