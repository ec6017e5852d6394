/*
 * Two-button dialog listener bound to one item. A positive answer passes that item to
 * ShelfActivity.handleConfirmedItem, a negative answer clears the activity's selection, and a
 * cancel does nothing, so the selection stays in place.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager.TwinBtnAlertDlgListenerWithCancel;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

/**
 * Confirmation callback for a single contents item.
 */
class ItemDeleteConfirmListener implements TwinBtnAlertDlgListenerWithCancel {
    ItemDeleteConfirmListener(ShelfActivity a, MGOnlineContentsListItem i) {
        activity = a;
        item = i;
    }

    @Override
    public final void onResult(boolean PRODUCT_REF_PURCHASE_POST_ENABLE) {
        if (PRODUCT_REF_PURCHASE_POST_ENABLE) {
            ShelfActivity.handleConfirmedItem(activity, item);
        }
        else {
            activity.clearSelection();
        }
    }
    
    @Override
    public final void onCancel() {
    }
    
    private final ShelfActivity activity;
    /**
     * Fixed at construction, so the dialog acts on the item it was opened for even if the
     * selection changes in the meantime.
     */
    private final MGOnlineContentsListItem item;
}
