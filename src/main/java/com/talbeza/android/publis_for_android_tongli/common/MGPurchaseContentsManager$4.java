/*
 * Runner handed the contents list; it copies references to the visible items into the list given
 * to its constructor.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

/**
 * Collects the visible items, whose covers startCoverRetrieve then checks.
 */
class MGPurchaseContentsManager$4 implements MGContentsManager$ContentsListOperationRunner
{
	final MGPurchaseContentsManager manager;
	final List list;

	MGPurchaseContentsManager$4(MGPurchaseContentsManager manager, List list)
	{
		this.manager = manager;
		this.list = list;
	}

	@Override
	public final int run(final List contentsList)
	{
		// Each element must be an MGOnlineContentsListItem, or the cast throws.
		for (Object item : contentsList)
		{
			if (((MGOnlineContentsListItem) item).isVisible())
			{
				list.add(item);
			}
		}
		// The list is appended to, not cleared, so the count includes any entries it already held.
		return list.size();
	}
}
