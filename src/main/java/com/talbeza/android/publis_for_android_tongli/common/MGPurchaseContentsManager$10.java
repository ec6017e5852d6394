/*
 * Merges freshly fetched items into the shared item cache. For each incoming item whose contentsId
 * is already in currentMap, it copies either only the status onto the cached object or the whole
 * item, choosing through the $10$1 check. Incoming ids absent from currentMap are not added here.
 * The caller must already hold MGContentsManager.sharedWriteLock, which operate releases on every
 * path.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Collection;
import java.util.Map;

class MGPurchaseContentsManager$10 implements OnlineContentsItemCache.CacheOperator
{
	final MGPurchaseContentsManager manager;
	
	MGPurchaseContentsManager$10(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public final void operate(final Map currentMap, final Map addingMap)
	{
		if (addingMap == null)
		{
			// With nothing to merge, the lock is still released so that the caller's lock does not
			// stay held.
			MGContentsManager.sharedWriteLock.unlock();
		}
		else
		{
			try
			{
				for (final MGOnlineContentsListItem item : (Collection<MGOnlineContentsListItem>) addingMap.values())
				{
					final MGOnlineContentsListItem existingItem = (MGOnlineContentsListItem) currentMap.get(item.contentsId);
					if (existingItem != null)
					{
						if (existingItem.checkBoolean(new MGPurchaseContentsManager$10$1(this, item, existingItem)))
						{
							// ダウンロードさせないフラグ(do_not_download)をチェック
							manager.check_do_not_download(item);
							// While the cached copy is mid-download, only status is copied, after
							// do_not_download has been checked on the incoming item.
							existingItem.copyStatusLocked(item);
						}
						else
						{
							existingItem.copyFrom(item);
						}
					}
				}
			}
			finally
			{
				MGContentsManager.sharedWriteLock.unlock();
			}
		}
	}
}
