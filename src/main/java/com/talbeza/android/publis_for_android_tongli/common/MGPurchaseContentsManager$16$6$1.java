/*
 * Database transaction that reverts cached items to the not purchased, not downloaded state. Each
 * listed item must be found in sharedCache, be absent from outer.contentsMap, and be either
 * downloaded or carrying a last date. Such an item is cleared in memory and then written to the
 * purchase table with those cleared values.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;
import java.util.Map;

class MGPurchaseContentsManager$16$6$1 implements MGDatabaseManager$WriteTransactinableRunner
{
	final MGPurchaseContentsManager$16$6 outer;

	final List<MGOnlineContentsListItem> items;
	final Map<String, MGOnlineContentsListItem> updated;

	MGPurchaseContentsManager$16$6$1(
			final MGPurchaseContentsManager$16$6 outer,
			final List<MGOnlineContentsListItem> items,
			final Map<String, MGOnlineContentsListItem> updated)
	{
		this.outer   = outer;
		this.items   = items;
		this.updated = updated;
	}

	@Override
	public final int run(final SQLiteDatabase db)
	{
		int count = 0;
		for (final MGOnlineContentsListItem item : items)
		{
			final MGOnlineContentsListItem content = MGContentsManager.sharedCache.getItem(item.contentsId);
			// Items already cleared fail the last test, so running the reset again changes and
			// counts nothing.
			if (content != null && !outer.contentsMap.containsKey(content.contentsId) &&
					(content.isDownloadComplete() || content.getLastDate() != null))
			{
				content.setDownloadComplete(false);
				content.setLastDate((Date)null);
				content.setParentIdLocked("PARENT_ID_NONE");
				content.setContentsStatus(ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED);
				content.clearPendingTag();

				// DBにも反映
				outer.tools.manager.databaseManager.updatePurchase(
						db, content.contentsId, content.isDownloadComplete(),
						content.getLastDate(), content.getVersion(), content.getRatingString(),
						content.getParentId(), content.hasPendingTag());
				++count;

				if (outer.notifyChanges)
				{
					updated.put(content.contentsId, content);
				}
			}
		}

		// Only a positive count marks the transaction successful; changed items reach updated only
		// when notifyChanges is set.
		if (count > 0)
		{
			db.setTransactionSuccessful();
		}

		return count;
	}
}
