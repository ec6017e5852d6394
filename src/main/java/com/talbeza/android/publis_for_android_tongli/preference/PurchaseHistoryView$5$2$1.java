/*
 * Handles the update-warning dialog's outcome. Every outcome, including cancel, re-enables the
 * download button. Only the left button stores the confirmation preference and posts the download.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.widget.Button;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class PurchaseHistoryView$5$2$1 implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel
{
    final PurchaseHistoryView$5$2 dialogTask;

    PurchaseHistoryView$5$2$1(final PurchaseHistoryView$5$2 purchasehistoryview$5$2)
    {
        super();
        this.dialogTask = purchasehistoryview$5$2;
    }

    @Override
    public final void onCancel()
    {
        // Cancel is treated as choosing the right button, so it never starts a download.
        this.onResult(false);
    }

    @Override
    public final void onResult(final boolean selectLeft)
    {
        ((Button) this.dialogTask.button).setEnabled(true);
        // When the button is declined it is re-enabled, so the user can tap again and see the
        // warning again.
        if (!selectLeft)
        {
            return;
        }
        //同意された場合はフラグを立ててダウンロードする
        this.dialogTask.outer.owner.databaseManager.setPreference("CONTENT_UPDATE_WARNING_ALREADY_CONFIRMED", "true");
        // With the preference set, later taps skip the warning, because the click listener only
        // warns while getPreference returns null.
        this.dialogTask.outer.owner.myHandler.post(this.dialogTask.onConfirmed);
    }
}
