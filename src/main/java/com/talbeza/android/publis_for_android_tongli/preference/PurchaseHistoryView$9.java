/*
 * List-read callback that passes the received contents list to the owner's setContentsList. It
 * returns that method's result, which is always 0.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;

import java.util.List;

class PurchaseHistoryView$9 implements MGContentsManager$ContentsListOperationRunner
{
    final PurchaseHistoryView owner;

    PurchaseHistoryView$9(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }

    @Override
    public final int run(final List contentsList)
    {
        return this.owner.setContentsList(contentsList);
    }
}
