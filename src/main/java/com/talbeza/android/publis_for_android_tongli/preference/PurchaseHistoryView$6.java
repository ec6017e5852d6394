/*
 * Click listener that asks the owner to enter delete mode; the adapter decides whether the switch
 * happens.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.view.View;

class PurchaseHistoryView$6 implements View.OnClickListener
{
    final PurchaseHistoryView view;

    PurchaseHistoryView$6(final PurchaseHistoryView view)
    {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        view.setViewMode(PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_DELETE);

    }
}
