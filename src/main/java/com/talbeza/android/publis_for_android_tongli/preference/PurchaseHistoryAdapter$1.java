/*
 * Handles the answer to the confirmation dialog that appears when delete mode is left with rows
 * still selected. A positive answer has the parent view delete the selected contents, empties the
 * adapter's selection and switches the view to the requested mode.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class PurchaseHistoryAdapter$1 implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    final PurchaseHistoryAdapter adapter;
    final PurchaseHistoryView$PurchaseHistoryViewMode mode;

    PurchaseHistoryAdapter$1(PurchaseHistoryAdapter adapter, PurchaseHistoryView$PurchaseHistoryViewMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public final void onCancel() {
        // Cancelling the dialog is treated like the negative button, so nothing is deleted and the
        // mode stays as it was.
        onResult(false);
    }

    @Override
    public final void onResult(boolean z) {
        if (z) {
            adapter.parentView.deleteContents(adapter.selectedIds);
            adapter.selectedIds.clear();
            if (adapter.parentView == null) {
                Log.e("PUBLIS", "PurchaseHistoryAdapter#showDeleteDialog mParent == null");
            } else {
                adapter.parentView.setViewMode(mode);
            }
        }
    }
}
