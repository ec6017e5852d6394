/*
 * Database transaction that applies parsed user-dependent entries to cached list items and to the
 * purchase table. Each entry found in MGContentsManager.sharedCache is marked downloaded and given
 * the entry's version, rating, last date, parent id and pending tag, then written with
 * updatePurchase. Unchanged and uncached entries are skipped and not counted.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.database.sqlite.SQLiteDatabase;

import com.talbeza.android.publis_for_android_tongli.common.util.UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem;

import java.util.Map;

class MGPurchaseContentsManager$16$2$1$1 implements MGDatabaseManager$WriteTransactinableRunner
{
	final MGPurchaseContentsManager$16$2$1 outer;
	/**
	 * Output map of changed cached items, filled only when notifyOnFinish is set; run reads the
	 * parsed entries from outer.contents instead.
	 */
	final Map<String, MGOnlineContentsListItem> contents;

	MGPurchaseContentsManager$16$2$1$1(
			final MGPurchaseContentsManager$16$2$1 outer,
			final Map<String, MGOnlineContentsListItem> contents)
	{
		this.outer    = outer;
		this.contents = contents;
	}

	@Override
	public final int run(final SQLiteDatabase db)
	{
		int count = 0;
		for (final String contentsId : outer.contents.keySet())
		{
			final UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem item = outer.contents.get(contentsId);
			if (item == null)
			{
				// A null entry stops the loop with -1, which also skips setTransactionSuccessful.
				// $16$2 then reports a database failure unless the cache step changed something.
				count = -1;
				break;
			}

			final MGOnlineContentsListItem content = MGContentsManager.sharedCache.getItem(item.contentsId);
			if (content != null)
			{
				// 変化ない場合は更新しない

				if (content.isDownloadComplete() &&
					 (content.getLastDate() != null && content.getLastDate().equals(item.lastDate) &&
								content.getParentId().equals(item.parentId) &&
								content.hasPendingTag() == item.pendingTag))
				{
					// An item already downloaded with the same last date, parent id and pending
					// tag needs no write.
					continue;
				}

				content.markDownloadComplete();
				content.setVersion(item.version);
				content.setRating(item.rating);
				content.setLastDateNoLock(item.lastDate);
				content.setParentId(item.parentId);
				content.setPendingTag(item.pendingTag);

				outer.outer.outer.manager.databaseManager.updatePurchase(db,
						content.contentsId, true, item.lastDate, item.version, item.rating, item.parentId, item.pendingTag);
				++count;

				if (outer.outer.notifyOnFinish)
				{
					contents.put(content.contentsId, content);
				}
			}
		}

		// Only a positive count marks the transaction successful, so a run with no writes, or one
		// stopped at -1, is not marked.
		if (count > 0)
		{
			db.setTransactionSuccessful();
		}

		return count;
	}
}
