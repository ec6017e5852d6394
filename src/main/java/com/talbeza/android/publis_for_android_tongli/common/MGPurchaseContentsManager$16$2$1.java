/*
 * Runs under MGContentsManager.runContentsListWrite and applies the parsed entries to the database
 * through $16$2$1$1. When notifyOnFinish is set and rows changed, it then refreshes and announces
 * each changed item while holding the shared write lock. It returns the transaction's change
 * count, or -1 from a stopped transaction.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.publis_for_android_tongli.common.util.UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MGPurchaseContentsManager$16$2$1 implements MGContentsManager$ContentsListOperationRunner
{
	final MGPurchaseContentsManager$16$2 outer;
	final Map<String, UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem> contents;

	MGPurchaseContentsManager$16$2$1(
			final MGPurchaseContentsManager$16$2 outer,
			final Map<String, UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem> contents)
	{
		this.outer    = outer;
		this.contents = contents;
	}

	@Override
	public final int run(final List currentList)
	{
		// DB で変更のあったものを知るため
		Map<String, MGOnlineContentsListItem> contents = new HashMap<>();

		// This local map shadows the contents field: the transaction reads the field through this
		// object and fills the local map.
		final int dbChanges = outer.outer.manager.databaseManager.runInTransaction(new MGPurchaseContentsManager$16$2$1$1(this, contents));
		
		if (outer.notifyOnFinish && dbChanges > 0)
		{
			// The lock is released in finally, even if a refresh throws.
			MGContentsManager.sharedWriteLock.lock();
			try
			{
				for (final MGOnlineContentsListItem item : contents.values())
				{
					outer.outer.manager.refreshOnlineContentsList(item, true, false);
					outer.outer.manager.notifyItemChanged(item);
				}
			}
			finally
			{
				MGContentsManager.sharedWriteLock.unlock();
			}
		}

		return dbChanges;
	}
}
