/*
 * Binds each row view the adapter hands out. The row's download button gets the owner's shared
 * click listener and the history item as its tag. The row's display is then rebuilt from the
 * online item's current state, so a recycled row does not keep the previous item's look.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.view.View;
import android.widget.Button;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

//購入履歴画面のリストでvisibleになった行に設定される
class PurchaseHistoryView$3 implements PurchaseHistoryAdapter$OnGetViewListener
{
    final PurchaseHistoryView owner;

    PurchaseHistoryView$3(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }

    @Override
    public final void onGetView(final int position, final View view)
    {
        // A position with no item leaves the row as it was.
        final PurchaseHistoryAdapter$HistoryItem item = (PurchaseHistoryAdapter$HistoryItem) this.owner.adapter.getItem(position);
        if (item == null) {
            return;
        }
        //ダウンロードボタンの状態設定
        final Button downBtn = (Button) view.findViewById(2131427638);
        downBtn.setOnClickListener(this.owner.downloadClickListener);
        // The download click listener reads this tag back to find which item was tapped.
        downBtn.setTag(item);
        //UIの状態を整える
        final MGOnlineContentsListItem curItem = MGPurchaseContentsManager.getOnlineContentsItem(item.itemId);
        // The state is derived from the manager's current item each time the row is bound, not
        // from itemStates.
        this.owner.setListViewItemState(view, item, this.owner.getItemState(curItem));
    }
}
