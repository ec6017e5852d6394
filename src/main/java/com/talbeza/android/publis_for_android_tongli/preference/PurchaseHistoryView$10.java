/*
 * Watches the purchase manager's notifications on the notifying thread. Content status changes
 * queue a row state through sendItemState, which can refresh a row, add an unlisted row or remove
 * a listed one. A list-received notification runs the list read through deleteRunner and shows or
 * hides the loading indicator. Adapter and loading view are copied under the owner's lock, and the
 * update is dropped once the owner is released. Everything after that works on the local copies
 * outside the lock, so detaching cannot null them mid-update.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.util.Log;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class PurchaseHistoryView$10 implements Observer
{
    final PurchaseHistoryView owner;

    PurchaseHistoryView$10(final PurchaseHistoryView purchasehistoryview)
    {
        super();
        this.owner = purchasehistoryview;
    }

    @Override
    public void update(final Observable observable, final Object data)
    {
        PurchaseHistoryAdapter listAdapter;
        View loadingView;
        final ObserverNotificationInfo info = (ObserverNotificationInfo) data;
        // onDetachedFromWindow nulls these fields under the same lock, so the release check and
        // the copies form one consistent snapshot.
        synchronized (this.owner.lock)
        {
            if (this.owner.isReleased())
            {
                return;
            }
            listAdapter = this.owner.adapter;
            loadingView = this.owner.loadingView;
        }
        // Any other notification type falls through both branches and does nothing.
        if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER)
        {
            if (listAdapter == null)
            {
                Log.w("PUBLIS", "PurchaseHistoryView mListAdapter is null");
            } else
            {
                final String contentsId = info.contentsStatusInfo.contentsId;
                // A null item means no row in the current list has this contents ID, so curItem
                // stays null and the add branch is tried.
                final PurchaseHistoryAdapter$HistoryItem item = listAdapter.findItem(contentsId);
                MGOnlineContentsListItem curItem = null;
                if (item != null)
                {
                    curItem = MGPurchaseContentsManager.getOnlineContentsItem(item.itemId);
                }
                // Three cases follow. A listed item whose new status is neither downloading nor
                // purchased-not-downloaded gets a recomputed state. An unlisted item may be added.
                // A listed item that became purchased-not-downloaded is refreshed. A listed item
                // that is downloading falls through every branch, because progress comes from the
                // download observer instead.
                if (info.contentsStatusInfo.status != ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING
                        && info.contentsStatusInfo.status != ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED
                        && curItem != null)
                {
                    if (curItem != null)
                    {
                        PurchaseHistoryView$ContentLvItemState status = this.owner.getItemState(curItem);
                        //未購入になり、再ダウンロード対象でもなければリストから除去する
                        if (info.contentsStatusInfo.status == ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED
                                && (!curItem.isDownloadComplete() || curItem.getLastDate() == null))
                        {
                            status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_REMOVE_ITEM;
                        }
                        // Queued rather than applied, since view changes must run on the handler's
                        // thread.
                        this.owner.sendItemState(item, status);
                    }
                } else if (curItem == null)
                {
                    //リストに存在しないアイテムは、親IDを持たない場合に追加する
                    final MGOnlineContentsListItem rowItem = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
                    // For example, an item that finished downloading, has a last date and no
                    // parent ID is added; any one failing check leaves the list unchanged.
                    if (rowItem != null
                            && rowItem.isDownloadComplete()
                            && rowItem.getLastDate() != null
                            && rowItem.hasParentId() == false)
                    {
                        // The new entry's index is not yet in the adapter, so the handler gets no
                        // row view and setListViewItemState takes its add-only path.
                        this.owner.sendItemState(new PurchaseHistoryAdapter$HistoryItem(contentsId, "PARENT_ID_NONE"),
                                PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_ADD_ITEM);
                    }
                } else if (info.contentsStatusInfo.status == ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED)
                {
                    // The state is recomputed from the item's current button status rather than
                    // chosen here.
                    this.owner.sendItemState(item, this.owner.getItemState(curItem));
                }
            }
        } else if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER)
        {
            // completed is checked first, so a notification with both flags set hides the loader
            // and reads the list.
            if (info.contentsListInfo.completed)
            {
                // deleteRunner hands the received list to setContentsList, which builds a new
                // adapter.
                MGPurchaseContentsManager.runContentsListRead(this.owner.deleteRunner);
                //プログレスを非表示にする。
                loadingView.setVisibility(View.INVISIBLE);
            } else if (info.contentsListInfo.started)
            {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
