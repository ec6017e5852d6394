/*
 * Refreshes each cached online content item through the manager, optionally reloading the cache
 * and the downloaded list from the database first.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Collection;
import java.util.Map;

/**
 * refresh()用OnlineContentsItemCache.CacheOperatorの実装クラス
 */
class MGContentsManagerRefreshOperator implements OnlineContentsItemCache.CacheOperator {

    final MGContentsManager manager;
    final boolean           clear;
    final boolean           update;

    MGContentsManagerRefreshOperator(MGContentsManager manager, boolean clear, boolean update) {
        this.manager = manager;
        this.clear   = clear;
        this.update  = update;
    }

    @Override
    public final void operate(Map<String, MGOnlineContentsListItem> refreshItemCache, Map<String, MGOnlineContentsListItem> loadedItemCache) {
        Collection<MGOnlineContentsListItem> refreshItemCollection = null;
        
        // With clear set, the cache is emptied and refilled from the database under the shared
        // locks, and the downloaded contents are reloaded, so the loop below works on fresh data.
        if (clear) {
            // キャッシュをクリアする
            refreshItemCache.clear();
            
            // DBから読み込み直す
            manager.databaseManager.loadOnlineContents(refreshItemCache, MGContentsManager.sharedReadLock, MGContentsManager.sharedWriteLock);
            refreshItemCollection = refreshItemCache.values();

            manager.loadDownloadedContentsFromDb();
        }

        // values() is a live view of the map, so on either path the loop sees the cache's current
        // entries.
        if (refreshItemCollection == null) {
            refreshItemCollection = refreshItemCache.values();
        }

        // The whole pass holds the manager's instance write lock, including the
        // removeMissingDownloads call when update is set; the finally block releases the lock even
        // if a refresh throws.
        manager.instanceWriteLock.lock();
        try {
            for (MGOnlineContentsListItem item : refreshItemCollection) {
                manager.refreshOnlineContentsList(item, update, false);
            }

            if (update) {
                manager.removeMissingDownloads(refreshItemCache);
            }
        } finally {
            manager.instanceWriteLock.unlock();
        }
    }
}
