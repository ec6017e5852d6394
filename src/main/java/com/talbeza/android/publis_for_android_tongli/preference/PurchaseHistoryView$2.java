package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

/**
 * Shows an alert titled by titleResId. Both fields must be set before run.
 */
class PurchaseHistoryView$2 implements Runnable {
    int titleResId;
    PurchaseHistoryView owner;

    @Override
    public void run()
    {
        MGDialogManager.showAlert(this.owner.getContext(), this.titleResId, null);
    }
}
