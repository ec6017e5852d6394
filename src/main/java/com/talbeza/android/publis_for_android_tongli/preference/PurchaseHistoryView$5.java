/*
 * Click listener for every row's download button. It disables the button first, then finds the
 * online item through the history item in the button's tag. When the item has an update and the
 * warning was never confirmed, it posts the warning dialog; otherwise it posts the download
 * straight to the owner's handler.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

class PurchaseHistoryView$5 implements View.OnClickListener
{
    final PurchaseHistoryView owner;

    PurchaseHistoryView$5(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }


    @Override
    public void onClick(final View view)
    {
        final Button downBtn = (Button) view;
        if (!downBtn.isEnabled()) {
            //連打されるとダウンロードアイテムが重複して登録されるため、連打対策を施す
            return;
        }
        // The button stays disabled until the dialog listener or setListViewItemState re-enables
        // it.
        downBtn.setEnabled(false);
        // The tag is set when the row is bound, in the getView listener.
        final PurchaseHistoryAdapter$HistoryItem historyItem = (PurchaseHistoryAdapter$HistoryItem) view.getTag();
        final MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(historyItem.itemId);
        // With no online item nothing is posted, so the button stays disabled until the row is
        // rebound.
        if (item == null)
        {
            Log.w("PUBLIS", "PurchaseHistoryView item is null");
        }
        else
        {
            final Runnable addDownload = new PurchaseHistoryView$5$1(this, item, historyItem);
            // The state is computed now, so the warning decision uses the item's status at tap
            // time.
            final PurchaseHistoryView$ContentLvItemState status = this.owner.getItemState(item);
            //未確認の状態で更新がある場合は警告を表示させる
            if (this.owner.databaseManager.getPreference("CONTENT_UPDATE_WARNING_ALREADY_CONFIRMED") == null
                && status == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_FIND_UPDATE)
            {
                // For example, a row showing an update with no stored preference gets the dialog;
                // the same row after confirmation, or a plain download row, downloads directly.
                this.owner.myHandler.post(new PurchaseHistoryView$5$2(this, view, addDownload));
            }
            else
            {
                //既に確認済みであれば、そのままダウンロードする
                this.owner.myHandler.post(addDownload);
            }
        }
    }
}
