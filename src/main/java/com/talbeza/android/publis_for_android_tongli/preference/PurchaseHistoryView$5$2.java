/*
 * Runnable that shows the two-button update warning on the owner's context. It uses the warning
 * title, the OK label and the confirm-enable label. Its listener receives this object, so it can
 * re-enable the tapped button and post onConfirmed.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.view.View;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

//更新の警告ダイアログを表示する
class PurchaseHistoryView$5$2 implements Runnable
{
    final PurchaseHistoryView$5 outer;
    /**
     * The tapped download button, which is still disabled when the dialog appears.
     */
    final View button;
    /**
     * The download runnable, run only if the user accepts.
     */
    final Runnable onConfirmed;

    PurchaseHistoryView$5$2(final PurchaseHistoryView$5 purchasehistoryview$5, final View view, final Runnable onConfirmed)
    {
        super();
        this.outer = purchasehistoryview$5;
        this.button = view;
        this.onConfirmed = onConfirmed;
    }

    @Override
    public void run()
    {
        final String ttl = this.outer.owner.getResources().getString(R.string.content_update_warning_title);
        final String ok = this.outer.owner.getResources().getString(R.string.general_ok);
        final String enable = this.outer.owner.getResources().getString(R.string.content_update_warning_confirmed_enable);
        MGDialogManager.showTwinButtonDialogFull(this.outer.owner.getContext(), ttl, ok, enable, true, true, new PurchaseHistoryView$5$2$1(this));
    }
}
