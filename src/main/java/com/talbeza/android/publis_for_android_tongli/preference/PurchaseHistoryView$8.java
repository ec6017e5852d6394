/*
 * Click listener that passes the clicked view to the adapter's selection toggle. The clicked view
 * must be an ImageView or the cast fails.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.view.View;
import android.widget.ImageView;

class PurchaseHistoryView$8 implements android.view.View.OnClickListener
{
    final PurchaseHistoryView owner;

    PurchaseHistoryView$8(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }

    @Override
    public void onClick(View v)
    {
        this.owner.adapter.toggleSelection((ImageView) v);
    }
}
