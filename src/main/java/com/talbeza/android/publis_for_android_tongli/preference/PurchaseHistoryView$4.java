/*
 * Main-thread side of sendItemState: each message carries a state ordinal in what and a history
 * item in obj. Handling a message applies that state to the row.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PurchaseHistoryView$4 extends Handler {
    final PurchaseHistoryView owner;

    PurchaseHistoryView$4(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }

    @Override
    public void handleMessage(final Message msg)
    {
        final PurchaseHistoryAdapter$HistoryItem item = (PurchaseHistoryAdapter$HistoryItem) msg.obj;
        final int reqPosition = this.owner.adapter.indexOfItem(item);
        // Converts the adapter index to a child index. For example, index 12 with first visible
        // position 10 gives child 2. An off-screen or missing item yields a null row, which allows
        // only the add path.
        final View rowView = (reqPosition >= 0) ? this.owner.listView.getChildAt(reqPosition - this.owner.listView.getFirstVisiblePosition()) : null;
        this.owner.setListViewItemState(rowView, item, PurchaseHistoryView$ContentLvItemState.fromOrdinal(msg.what));
    }
}
