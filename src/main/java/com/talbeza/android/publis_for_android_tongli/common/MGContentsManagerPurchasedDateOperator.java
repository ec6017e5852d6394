/*
 * Sets a content's purchase date and download-complete flag in the in-memory caches, then writes
 * the result to the database. With no saved cache, only the total-cache entry is updated; with
 * one, the saved entry is the main item and the total-cache entry, added when absent, is kept in
 * step as a second copy. A missing entry ends the call with a log message. After the caches, the
 * shelf row is saved only if it already exists, while the alternate store is always written.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.database.SQLException;
import android.util.Log;

import java.util.Date;
import java.util.Map;

/**
 * setContentPurchasedDate()用OnlineContentsItemCache.CacheOperatorの実装クラス
 */
class MGContentsManagerPurchasedDateOperator implements OnlineContentsItemCache.CacheOperator {

    final MGContentsManager manager;
    final String            contentsId;
    final Date              date;

    MGContentsManagerPurchasedDateOperator(MGContentsManager manager, String contentsId, Date date) {
        this.manager        = manager;
        this.contentsId     = contentsId;
        this.date           = date;
    }
    
    @Override
    public final void operate(Map<String, MGOnlineContentsListItem> totalOnlineContentsItemList, Map<String, MGOnlineContentsListItem> savedOnlineContentsItemList) {
        // read targetContentsItem
        MGOnlineContentsListItem targetContentsItem = null;
        // The copy held in the total cache; it is the same object as targetContentsItem unless the
        // two caches hold separate entries.
        MGOnlineContentsListItem targetDummyContentsItem = null;
        
        if (savedOnlineContentsItemList == null) {
            targetContentsItem = totalOnlineContentsItemList.get(contentsId);
            if (targetContentsItem == null) {
                Log.e("PUBLIS", "setContentPurchasedDate error end. read target item (mTotalOnlineContentsItemList) is nothing. cid=" + contentsId);
                return;
            }
            targetDummyContentsItem = targetContentsItem;
        }
        else {
            targetContentsItem = savedOnlineContentsItemList.get(contentsId);
            if (targetContentsItem == null) {
                Log.e("PUBLIS", "setContentPurchasedDate error end. read target item (mSavedOnlineContentsItemList) is nothing. cid=" + contentsId);
                return;
            }
            
            targetDummyContentsItem = totalOnlineContentsItemList.get(contentsId);
            if (targetDummyContentsItem == null) {
                // 上限未満か既にキーがある場合のみmTotalOnlineContentsItemListに登録する
                if (totalOnlineContentsItemList.size() < 10000 || totalOnlineContentsItemList.containsKey(targetContentsItem.contentsId)) {
                    totalOnlineContentsItemList.put(targetContentsItem.contentsId, targetContentsItem);
                }
                targetDummyContentsItem = targetContentsItem;
            }
        }
        
        // コンテンツ購入日付を更新
        targetContentsItem.setDownloadComplete(date != null);
        targetContentsItem.setLastDate(date);

        // Updates the second copy only when the caches hold distinct objects, so one item is not
        // set twice.
        if (targetDummyContentsItem != targetContentsItem) {
            targetDummyContentsItem.setDownloadComplete(date != null);
            targetDummyContentsItem.setLastDate(date);
        }
        
        try {
            // コンテンツの情報を更新
            if (manager.databaseManager.getShelfColumnValue(contentsId, "CID") != null) {
                manager.databaseManager.saveOnlineContentsSafe(new MGOnlineContentsListItemForDBStore().fillFrom(targetDummyContentsItem));
            }
            
            // コンテンツの情報を登録
            manager.databaseManager.saveAlternateOnlineContentsSafe(new MGOnlineContentsListItemForDBStore().fillFrom(targetContentsItem));
            
        } catch (SQLException e) {
            // A database failure is only logged; the cache changes made above are kept.
            e.printStackTrace();
            Log.e("PUBLIS", "MGContentsManager:setContentPurchasedDate error end. catch exception");
        }
    }
}
