/*
 * Runnable that shows a one-button dialog whose text is the string resource titleResId. Both
 * fields must be assigned before run, because run dereferences owner for its context.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class PurchaseHistoryView$2 implements Runnable {
    int titleResId;
    PurchaseHistoryView owner;

    @Override
    public void run()
    {
        MGDialogManager.showSingleButtonDialog(this.owner.getContext(), this.owner.getContext().getString(this.titleResId), this.owner.getContext().getString(R.string.general_ok), null);
    }
}
