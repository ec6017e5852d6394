/*
 * Dialog listener for deleting the selected books. On a positive answer it takes the names of the
 * books selected on the current shelf and hands them to a ShelfActivity$ContentsDeleteTask. A
 * negative answer or a cancel does nothing, so the selection stays as it is.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager.TwinBtnAlertDlgListenerWithCancel;

import java.util.ArrayList;

/**
 * Confirmation callback for items deletion.
 */
class ContentsDeleteConfirmListener implements TwinBtnAlertDlgListenerWithCancel {
    ContentsDeleteConfirmListener(ShelfActivity a) {
        activity = a;
    }
    
    @Override
    public final void onResult(boolean PRODUCT_REF_PURCHASE_POST_ENABLE) {
        if (PRODUCT_REF_PURCHASE_POST_ENABLE) {
            ArrayList list = activity.currentShelf.getSelectedBookNames();
            
            ShelfActivity$ContentsDeleteTask deleteTask = new ShelfActivity$ContentsDeleteTask(activity,list);
            deleteTask.execute((Void)null);
        }
    }
    
    @Override
    public final void onCancel() {
    }
    
    private final ShelfActivity activity;
}
