/*
 * Download-progress observer on the download service manager. setListViewItemState registers it
 * when a row starts waiting or downloading, and removes it once every tracked row has finished or
 * is idle. Each notification with download info for a listed item still in the downloading status
 * queues an increment-progress state for that row.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;

import java.util.Observable;
import java.util.Observer;

class PurchaseHistoryView$12 implements Observer
{
    final PurchaseHistoryView owner;

    PurchaseHistoryView$12(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }

    @Override
    public void update(final Observable observable, final Object data)
    {
        PurchaseHistoryAdapter listAdapter;
        // Detached views skip the update; the adapter is copied under the lock and used outside
        // it.
        synchronized (this.owner.lock)
        {
            if (this.owner.isReleased())
            {
                return;
            }
            listAdapter = this.owner.adapter;
        }
        final ObserverNotificationInfo info = (ObserverNotificationInfo) data;
        final ObserverNotificationInfo$DownloadingInfo dlInfo = info.downloadingInfo;
        // Notifications without download info carry nothing to show and are ignored.
        if (dlInfo != null)
        {
            final PurchaseHistoryAdapter$HistoryItem item = listAdapter.findItem(dlInfo.contentsId);
            if (item != null)
            {
                final MGOnlineContentsListItem curItem = MGPurchaseContentsManager.getOnlineContentsItem(item.itemId);
                // The status check stops late notifications from touching rows whose download has
                // already finished or failed.
                if (curItem != null
                    && curItem.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING)
                {
                    // The handler then sets the row's progress bar to the item's page count.
                    this.owner.sendItemState(item, PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INCREMENT_PROGRESS);
                }
            }
        }
    }
}
