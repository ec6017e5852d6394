/*
 * Runnable that shows a one-button dialog on the owner's context. The text is the title and
 * message joined by a newline, and the button uses the general OK label; showDisconnectDialog
 * posts it to the owner's handler.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class PurchaseHistoryView$1 implements Runnable
{
    /**
     * Used only for its context, which supplies both the dialog host and the OK string.
     */
    final PurchaseHistoryView owner;
    final String title;
    final String msg;

    PurchaseHistoryView$1(final PurchaseHistoryView owner, final String title, final String msg)
    {
        this.owner = owner;
        this.title = title;
        this.msg = msg;
    }

    @Override
    public void run()
    {
        MGDialogManager.showSingleButtonDialog(this.owner.getContext(), this.title + "\n" + this.msg, this.owner.getContext().getString(R.string.general_ok), null);
    }
}
