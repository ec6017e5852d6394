/*
 * Starts the download for one item when the owner's handler runs it. The click listener posts it
 * directly, or after the update-warning dialog is accepted. The owner's managers, file manager and
 * connection listener go to StoreUtils.startContentsDownload. When that call returns true, a
 * finished-download state is queued for the row.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

//ダウンロード処理
class PurchaseHistoryView$5$1 implements Runnable
{
    /**
     * The enclosing click listener, used only to reach the owner view.
     */
    final PurchaseHistoryView$5 outer;
    final MGOnlineContentsListItem item;
    final PurchaseHistoryAdapter$HistoryItem historyItem;

    PurchaseHistoryView$5$1(final PurchaseHistoryView$5 purchasehistoryview$5, final MGOnlineContentsListItem item, final PurchaseHistoryAdapter$HistoryItem historyItem)
    {
        super();
        this.outer = purchasehistoryview$5;
        this.item = item;
        this.historyItem = historyItem;
    }

    @Override
    public void run()
    {
        // Owner fields are read when the runnable executes, not when the button was tapped.
        final Context context = this.outer.owner.getContext();
        final MGOnlineContentsListItem contentsItem = this.item;
        final MGPurchaseContentsManager purchaseManager = this.outer.owner.purchaseManager;
        final MGDatabaseManager databaseManager = this.outer.owner.databaseManager;
        final SyncManager syncManager = this.outer.owner.syncManager;
        final MGTaskManager$ConnectionNotifyListener connectionListener = this.outer.owner.connectionListener;
        final boolean isComicOrMagazine = this.item.isComicOrMagazine();
        // The purchase flag is read from the manager by contents ID at call time, so it reflects
        // purchases made after the tap.
        final boolean result = StoreUtils.startContentsDownload(context,
                contentsItem,
                purchaseManager,
                databaseManager,
                syncManager,
                connectionListener,
                isComicOrMagazine,
                MGPurchaseContentsManager.isPurchased(this.item.contentsId),
                false,
                false,
                this.outer.owner.fileManager,
                null,
                false,
                false,
                true,
                true);
        // The message uses the same encoding as sendItemState: the state ordinal as what and the
        // history item as obj. A false result queues nothing.
        if (result)
        {
            //アイテムステータス更新
            this.outer.owner.myHandler.sendMessage(this.outer.owner.myHandler.obtainMessage(PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD.ordinal(),
                                                                                          this.historyItem));
        }
    }
}
