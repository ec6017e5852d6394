/*
 * Connection listener that requests a fresh entry for a title once its download succeeds; notifyId
 * and subContents are ignored.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

/**
 * Result of a daily (update) jar download: the title's entry is fetched again when it succeeded.
 */
class MGPurchaseContentsManager$3 implements MGTaskManager$ConnectionNotifyListener
{
	final MGPurchaseContentsManager manager;

	MGPurchaseContentsManager$3(MGPurchaseContentsManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final boolean onConnectionNotify(int notifyId, int resultCode, String contentsId, List subContents)
	{
		// Only result code 0 together with a non-null contents ID triggers the refetch.
		if (resultCode == 0 && contentsId != null)
		{
			manager.requestContentsUpdate(contentsId);
		}
		// Always returns false.
		return false;
	}
}
