/*
 * Connection callback handed to each download started from this list. It decides whether a failed
 * response for a listed item is handled here. Only non-comic, non-magazine items present in both
 * the adapter and the purchase manager are handled. For those, any non-zero response code returns
 * true, and -11 also shows the disconnect dialog.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener;

import java.util.List;

class PurchaseHistoryView$11 implements MGTaskManager$ConnectionNotifyListener
{
    final PurchaseHistoryView owner;

    PurchaseHistoryView$11(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }

    @Override
    public final boolean onConnectionNotify(final int taskMode, final int responseCode, final String ulid, final List carrier)
    {
        boolean isDisconnectHandle = false;
        PurchaseHistoryAdapter listAdapter;
        // Same release check and adapter snapshot as the observers, so a detached view ignores
        // callbacks.
        synchronized (this.owner.lock)
        {
            if (this.owner.isReleased())
            {
                return isDisconnectHandle;
            }
            listAdapter = this.owner.adapter;
        }
        // ulid is looked up as a contents ID in the adapter; a callback for an item not in the
        // list returns false.
        final PurchaseHistoryAdapter$HistoryItem item = listAdapter.findItem(ulid);
        if (item != null)
        {
            final MGOnlineContentsListItem curItem = MGPurchaseContentsManager.getOnlineContentsItem(item.itemId);
            // Returning false leaves comic, magazine and unknown items to whatever the caller does
            // with unhandled callbacks.
            if (curItem == null || curItem.isComicOrMagazine())
            {
                return isDisconnectHandle;
            }
            //成功以外はエラーとして扱い、-11の場合は切断ダイアログを表示する
            if (responseCode != 0)
            {
                // For example, -11 shows the dialog and returns true, -5 returns true with no
                // dialog, and 0 returns false.
                if (responseCode == -11)
                {
                    this.owner.showDisconnectDialog();
                }
                isDisconnectHandle = true;
            }
        }
        return isDisconnectHandle;
    }
}
